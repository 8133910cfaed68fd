/*
 * Gives the first child a tilt parallax: in 3D mode the child is scaled up and shifted against
 * device roll and pitch from an orientation provider. Each draw filters and smooths the angles
 * into pixel offsets and applies them within the margin the scale-up creates. It then schedules
 * another draw, so the loop runs until 3D mode is off. The sensor starts on attach or through
 * startSensor, and stops and is dropped on detach.
 */
package com.pelvitix.setting.fragments.template;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.BuildConfig;

public class ShakeFrameLayout extends FrameLayout {

    private boolean sensing = false;
    private float moveFactor = 1.2f;
    sensor.OrientationProvider sensorHelper;
    /**
     * Largest offset in pixels each way, set to 15 dp by startSensor. Before that it is zero, so
     * offsets stay zero.
     */
    float rangeX = 0, rangeY = 0;
    public float offsetX, offsetY;
    float smoothedRoll = 0, smoothedPitch = 0;
    float jumpThreshold = 30f;     // 角度阈值 (超过后才检测跳变)
    float jumpDelta = 5f;         // 允许的最大跳变值
    float lastRoll = 0f;
    private boolean is3D = false;
    private float scaleFactor = 1.2f;
    private int scaleWidth, scaleHeight;
    /**
     * This starts as false, so lastRoll begins at the first reading rather than at 0.
     */
    private boolean initialized = false;
    float[] orientation = new float[3];

    public ShakeFrameLayout(Context context) {
        super(context);
        enableDraw();
    }

    public ShakeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableDraw();
    }

    public ShakeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enableDraw();
    }

    private void enableDraw() {
        // ViewGroups skip onDraw by default, and the parallax loop depends on it running.
        setWillNotDraw(false);
    }

    public void setIs3D(boolean is3D) {
        this.is3D = is3D;
        // Turning 3D off resets the child so it is not left scaled or shifted. Turning it on does
        // not start the sensor, which happens on attach or through startSensor.
        if (!is3D && getChildCount() > 0) {
            View view = getChildAt(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning before postInvalidate ends the redraw loop while 3D is off.
        if (!is3D) return;

        updateOrientation();

        if (getChildCount() > 0) {
            View view = getChildAt(0);

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Margin the scale-up adds on each side: a 300 px wide child at 1.2 gets (300 * 0.2) /
            // 2 = 30 px, so a shift of up to 30 px never shows the child's edge.
            scaleWidth = (int) ((view.getWidth() * (scaleFactor - 1f)) / 2);
            scaleHeight = (int) ((view.getHeight() * (scaleFactor - 1f)) / 2);

            // An offset past the margin is not applied, which leaves the last translation in
            // place.
            if (scaleWidth >= Math.abs(offsetX * moveFactor))
                view.setTranslationX(offsetX * moveFactor);
            if (scaleHeight >= Math.abs(offsetY * moveFactor))
                view.setTranslationY(offsetY * moveFactor);

        }

        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (is3D) startSensor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sensorHelper != null) {
            sensorHelper.stop();
            sensorHelper = null;
        }
    }

    public void startSensor() {
        final Context context = getContext();

        float px = getResources().getDisplayMetrics().density; // dp 转 px
        rangeX = 15 * px;
        rangeY = 15 * px;

        final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensing = true;
        // An existing provider is restarted instead of rebuilt. onDetachedFromWindow clears it, so
        // the next attach builds a new one.
        if (sensorHelper != null) {
            sensorHelper.start();
            return;
        }
        if (sm == null) return;
        if (BuildConfig.SENSOR_EFFECT_ENABLED) {
            if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
                sensorHelper = new sensor.GyroscopeOrientationProvider(sm);
            } else {
                sensorHelper = new sensor.FallbackOrientationProvider(sm);
            }
            sensorHelper.start();
        }
    }

    private void updateOrientation() {
        if (!sensing || sensorHelper == null) return;

        sensorHelper.getOrientation(orientation);
        // The provider gives radians; the filter and mapping below work in degrees.
        orientation[0] = (float) (orientation[0] * 180 / Math.PI);
        orientation[1] = (float) (orientation[1] * 180 / Math.PI);
        orientation[2] = (float) (orientation[2] * 180 / Math.PI);   // Roll, 左右

        if (!initialized) {
            // The provider reports all zeros until its first sensor event, so lastRoll follows
            // the readings until a real one arrives.
            initialized = orientation[0] != 0f || orientation[1] != 0f || orientation[2] != 0f;
            lastRoll = orientation[2];
        } else {
            // Past ±30°, a roll that moves more than 5° from the last kept value is replaced by
            // that value. For example, last 28° and new 40° keeps 28°.
            if (Math.abs(orientation[2]) > jumpThreshold &&
                    Math.abs(lastRoll - orientation[2]) > jumpDelta) {
                orientation[2] = lastRoll;
            } else {
                lastRoll = orientation[2];
            }
        }

        // 平滑处理
        float alpha = 0.7f;
        // Each frame moves 30% of the way toward the reading: stepping from 0 toward a steady 20°
        // gives 6°, then 10.2°.
        smoothedRoll = alpha * smoothedRoll + (1 - alpha) * orientation[2];
        smoothedPitch = alpha * smoothedPitch + (1 - alpha) * orientation[1];

        // Maps -60°..60° onto 0..1 and then onto +range..-range. With a range of 30 px, a roll of
        // 30° gives 0.75 and offsetX -15.
        float progressX = Math.min(1f, Math.max(0f, (smoothedRoll * 1.0f + 60) / 120));
        offsetX = -(rangeX * 2 * progressX - rangeX);

        float progressY = Math.min(1f, Math.max(0f, (smoothedPitch * 1.0f + 60) / 120));
        offsetY = -(rangeY * 2 * progressY - rangeY);

        // Outside portrait the axes are swapped so the shift follows the rotated screen.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            float temp = offsetX;
            offsetX = -offsetY;
            offsetY = temp;
        }
    }
}
