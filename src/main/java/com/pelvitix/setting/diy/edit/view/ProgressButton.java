/*
 * A button that draws a filled bar from its left edge in proportion to an integer progress, with
 * an optional "N %" label. The constructors build three backgrounds: a pressed/normal state list
 * shown at first, a plain background swapped in by setProgress, and the progress fill, which
 * becomes the whole background once progress reaches the maximum. onDraw paints the fill, and on
 * the draw that first sees the maximum it sets finished and calls the OnFinishListener. After
 * that, setProgress is ignored.
 */
package com.pelvitix.setting.diy.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenvilin.keyboard.R;

/**
 * 带进度的button
 */
public class ProgressButton extends Button {
    /**
     * The fill painted over part of the width in onDraw; once finished it also becomes the entire
     * background.
     */
    private GradientDrawable progressDrawable;//进度条
    /**
     * Installed as the background on every accepted setProgress call, which replaces the
     * pressed/normal state list for the rest of the button's life.
     */
    private GradientDrawable backgroundDrawable;
    /**
     * The initial background, so the button shows a press effect until progress starts.
     */
    private StateListDrawable stateDrawable;
    private int mProgress;//完成进度

    private float cornerRadius;//背景色圆角半径
    private boolean showText;//是否显示文字百分比
    private int maxProgress = 100;//最大进度
    private int minProgress = 0;//最小进度

    /**
     * Latches true once the maximum has been drawn; nothing shown resets it, so both setProgress
     * and the fill drawing stop for good.
     */
    private boolean finished;//是否已完成
    private OnFinishListener onFinishListener;


    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context, attrs);
    }



    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context, attrs);
    }

    private void initDrawables(Context context, AttributeSet attrs) {
        stateDrawable = new StateListDrawable();
        // mutate() gives this copy its own state, so setting colour and radius here does not
        // change other drawables loaded from the same resource.
        progressDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_normal).mutate();
        backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_normal).mutate();

        // The attribute indices are positions in the progressbutton styleable: 0 corner radius, 1
        // normal colour, 2 pressed colour, 3 background colour, 4 progress colour, 5 show-text
        // flag.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.progressbutton);
        try {
            cornerRadius = ta.getDimension(0, getResources().getDimension(R.dimen.corner_radius));
            showText=ta.getBoolean(5,true);

            // A StateListDrawable uses the first entry that matches, and the empty state set
            // matches everything, so the pressed entry must be added first.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createPressedDrawable(ta));//按下状态
            stateDrawable.addState(new int[]{}, createNormalDrawable(ta));

            int progressColor = ta.getColor(4,getResources().getColor(R.color.diy_theme_action_apply_color));
            progressDrawable.setColor(progressColor);
            int backgroundColor = ta.getColor(3,getResources().getColor(R.color.diy_theme_action_apply_color));
            backgroundDrawable.setColor(backgroundColor);
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            ta.recycle();
        }
        finished = false;
        progressDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setCornerRadius(cornerRadius);

        setBackgroundCompat(stateDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress equal to minProgress (0) or above maxProgress draws no fill. For example, width
        // 300 and progress 40 of 100 give a fraction of 0.4 and a fill 120 pixels wide.
        if ( mProgress > minProgress && mProgress<=maxProgress && !finished) {
            // The cast to float avoids integer division, which would give 0 for every progress
            // below the maximum.
            float fraction = (float) getProgress() / this.maxProgress;
            float progressLeft = getMeasuredWidth() * fraction;
            this.progressDrawable.setBounds(0, 0, (int) progressLeft, getMeasuredHeight());
            progressDrawable.draw(canvas);
            // Reaching exactly maxProgress turns the whole background into the fill colour.
            // Because finished is then set, the listener fires once, from inside a draw pass on
            // the UI thread.
            if(mProgress==maxProgress){
                setBackgroundCompat(this.progressDrawable);
                finished = true;
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        }

        // The superclass draws the label after the fill, so the text stays on top of the bar.
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        if(!finished) {
            this.mProgress = progress;
            if (showText) {
                setText(mProgress + " %");
            }
            // The background is swapped on each call, and invalidate() triggers onDraw, which
            // paints the new fill width.
            setBackgroundCompat(this.backgroundDrawable);
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }




    @SuppressLint("NewApi")
    private void setBackgroundCompat(Drawable background){
        // Setting a background can replace the view's padding with the drawable's own padding, so
        // the four values are saved here and put back afterwards.
        int pL = this.getPaddingLeft();
        int pT = this.getPaddingTop();
        int pR = this.getPaddingRight();
        int pB = this.getPaddingBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
        this.setPadding(pL, pT, pR, pB);
    }


    /**
     * 创建正常状态的Drawable
     */
    private Drawable createNormalDrawable(TypedArray ta) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_normal).mutate();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(ta.getColor(1, getResources().getColor(R.color.diy_theme_action_apply_color)));
        return normalDrawable;
    }

    /**
     * 创建按下状态的drawable
     */
    private Drawable createPressedDrawable(TypedArray ta) {
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rect_normal).mutate();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(ta.getColor(2, getResources().getColor(R.color.diy_theme_action_apply_color)));
        return pressedDrawable;
    }

    public interface OnFinishListener{
        void onFinish();
    }
    public void setOnFinishListener(OnFinishListener onFinishListener){
        this.onFinishListener=onFinishListener;
    }


}
