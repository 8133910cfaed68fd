/*
 * Layers three images from a layout and moves them with device tilt. setImageUrls starts a Glide
 * load for each of up to three URLs and counts finishes, failures and empty entries, and onDraw
 * shifts images only once all are counted. Every draw reads the orientation provider and turns
 * roll and pitch into pixel offsets. It moves the first image with the tilt and the second against
 * it, leaves the third still, and schedules the next draw.
 */
package com.pelvitix.setting.fragments.template;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.BuildConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenvilin.keyboard.R;

public class ThreeDView extends FrameLayout {

    private boolean sensing = false;
    private float moveFactor = 1.2f;
    sensor.OrientationProvider sensorHelper;
    float rangeX = 0, rangeY = 0;
    public float offsetX, offsetY;
    /**
     * Indexes 0 to 2 follow zero_iv, one_iv and two_iv; index 2 is never translated.
     */
    private ImageView[] images;
    private Context mContext;
    float smoothedRoll = 0, smoothedPitch = 0;
    float jumpThreshold = 30f;     // 角度阈值 (超过后才检测跳变)
    float jumpDelta = 5f;         // 允许的最大跳变值
    float lastRoll = 0f;
    private int scaleWidth, scaleHeight;
    /**
     * Gates translation in onDraw, and is reset to false at the start of every setImageUrls call.
     */
    private boolean loaded = false;
    /**
     * This starts as false, so lastRoll begins at the first reading rather than at 0.
     */
    private boolean initialized = false;
    float[] orientation = new float[3];
    /**
     * Counts finished, failed or skipped loads for setImageUrls; loaded turns true when the count
     * reaches maxLength.
     */
    int loadedCount = 0;

    public ThreeDView(Context context) {
        this(context, null);
    }

    public ThreeDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_three_d_view, this);
        images = new ImageView[3];

        images[0] = (ImageView) findViewById(R.id.zero_iv);
        images[1] = (ImageView) findViewById(R.id.one_iv);
        images[2] = (ImageView) findViewById(R.id.two_iv);

        // Without this a FrameLayout skips onDraw, and the orientation loop there would never run.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateOrientation();

        if (loaded) {
            for (int i = 0; i < images.length; i++) {
                ImageView view = images[i];

                // The margin comes from each image's own scale, which this class never changes. At
                // scale 1 the margin is 0, so the image only follows a zero offset.
                scaleWidth = (int) ((view.getWidth() * (view.getScaleX() - 1f)) / 2);
                scaleHeight = (int) ((view.getHeight() * (view.getScaleY() - 1f)) / 2);

                // Even indexes follow the offset and odd ones take its negative, so images 0 and 1
                // drift apart while the last image is skipped.
                if (i != images.length - 1) {
                    if (i % 2 == 0) {
                        if (scaleWidth >= Math.abs(offsetX * moveFactor))
                            view.setTranslationX(offsetX * moveFactor);
                        if (scaleHeight >= Math.abs(offsetY * moveFactor))
                            view.setTranslationY(offsetY * moveFactor);
                    } else {
                        if (scaleWidth >= Math.abs(offsetX * moveFactor))
                            view.setTranslationX(-offsetX * moveFactor);
                        if (scaleHeight >= Math.abs(offsetY * moveFactor))
                            view.setTranslationY(-offsetY * moveFactor);
                    }
                }

            }
        }

        // Posted on every draw whatever loaded or sensing hold, so the view redraws continuously
        // while it is shown.
        postInvalidate();
    }

    public void setImageResources(float moveFactor, int[] imageNameRes, String packageName) {
        if (getContext() == null) return;

        // Entries whose id is 0 stay null, and setImageUrls counts them as skipped.
        String[] imageNames = new String[imageNameRes.length];

        for (int i = 0; i < imageNameRes.length; i++) {
            if (imageNameRes[i] != 0)
                imageNames[i] = "android.resource://" + packageName + "/drawable/"
                        + imageNameRes[i];
        }

        setImageUrls(moveFactor, imageNames);
    }

    /** Counts one finished, failed or skipped load; loaded turns true at the last of maxLength. */
    private void countLoad(int maxLength) {
        loadedCount++;
        if (loadedCount == maxLength) loaded = true;
    }

    public void setImageUrls(float moveFactor, String[] imageNames) {
        loaded = false;
        loadedCount = 0;

        final Context context = getContext();
        // An early return leaves loaded false, keeps the old moveFactor and does not start the
        // sensor.
        if (context == null) return;

        if (imageNames == null) return;

        // Names beyond three are ignored. Example: names "a", "", "b" give maxLength 3; the empty
        // one counts at once, and the two callbacks bring the count to 3 and set loaded. An empty
        // array gives maxLength 0, so countLoad never runs and loaded stays false.
        final int maxLength = Math.min(imageNames.length, images.length);

        for (int i = 0; i < maxLength; i++) {
            String imageUrl = imageNames[i];

            if (TextUtils.isEmpty(imageUrl)) {
                countLoad(maxLength);
                continue;
            }

            // Resource URIs bypass Glide's disk cache, while other URLs cache both source and
            // result. The placeholder shows until the load ends.
            Glide.with(context).load(imageNames[i])
                    .diskCacheStrategy(imageUrl.contains("android.resource")? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL).placeholder(R.drawable.image_placeholder_loading)
                    .into(new GlideDrawableImageViewTarget(images[i]) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                            super.onResourceReady(resource, transition);
                            countLoad(maxLength);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            countLoad(maxLength);
                        }
                    });

        }

        this.moveFactor = moveFactor;
        startSensor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sensorHelper != null) {
            sensorHelper.stop();
            sensorHelper = null;
        }
    }

    /**
     * An existing provider is kept as it is, not restarted. With no onAttachedToWindow override,
     * once detach clears it only another setImageUrls call builds a new one.
     */
    private void startSensor() {
        final Context context = getContext();

        float pxValue = getResources().getDisplayMetrics().density; // dp 转 px
        rangeX = 15 * pxValue;
        rangeY = 15 * pxValue;

        final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensing = true;
        if (sensorHelper != null) return;
        if (sm == null) return;
        // With the build flag off no provider is made, and offsets stay at zero.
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
        // Radians from the provider become degrees for the 30° and 5° limits and the ±60° mapping.
        orientation[0] = (float) (orientation[0] * 180 / Math.PI);
        orientation[1] = (float) (orientation[1] * 180 / Math.PI);
        orientation[2] = (float) (orientation[2] * 180 / Math.PI);

        if (!initialized) {
            // The provider reports all zeros until its first sensor event, so lastRoll follows
            // the readings until a real one arrives.
            initialized = orientation[0] != 0f || orientation[1] != 0f || orientation[2] != 0f;
            lastRoll = orientation[2];
        } else {
            // A roll past ±30° that jumps more than 5° from the last kept value is held at that
            // value. While the device stays tilted that far, the reading stays held until it comes
            // back within 5°.
            if (Math.abs(orientation[2]) > jumpThreshold &&
                    Math.abs(lastRoll - orientation[2]) > jumpDelta) {
                orientation[2] = lastRoll;
            } else {
                lastRoll = orientation[2];
            }
        }

        // 平滑处理
        float alpha = 0.7f;
        // Exponential smoothing keeps 70% of the old value each frame, so a step from 0 to 10°
        // gives 3°, then 5.1°.
        smoothedRoll = alpha * smoothedRoll + (1 - alpha) * orientation[2];
        smoothedPitch = alpha * smoothedPitch + (1 - alpha) * orientation[1];

        // Roll -60° maps to +rangeX, 0° to 0 and +60° to -rangeX, clamped beyond those. With
        // density 2 (range 30 px), a roll of -30° gives progress 0.25 and offsetX 15.
        float progressX = Math.min(1f, Math.max(0f, (smoothedRoll * 1.0f + 60) / 120));
        offsetX = -(rangeX * 2 * progressX - rangeX);

        float progressY = Math.min(1f, Math.max(0f, (smoothedPitch * 1.0f + 60) / 120));
        offsetY = -(rangeY * 2 * progressY - rangeY);

        // In landscape the pair is rotated a quarter turn: the new offsetX is minus the old
        // offsetY, and the new offsetY is the old offsetX.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            float temp = offsetX;
            offsetX = -offsetY;
            offsetY = temp;
        }
    }
}
