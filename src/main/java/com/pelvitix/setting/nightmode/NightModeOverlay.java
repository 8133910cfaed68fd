/*
 * Covers the app's window with a full-screen, translucent colored view that acts as a night-mode
 * tint. The constructor builds the view, show() recolors it through
 * NightModeFragment.computeEffectColor and adds it to the WindowManager, and hide() removes it.
 * The isShowing flag makes a repeated show() or hide() return early, so the view is never added
 * twice and never removed while detached.
 */
package com.pelvitix.setting.nightmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class NightModeOverlay {

    private TextView overlayView;
    private WindowManager mWindowManager;
    private Context mContext;
    private boolean isShowing;

    public NightModeOverlay(Context mContext) {
        this.mContext = mContext;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        overlayView = new TextView(mContext);
        // This is a placeholder color; show() replaces it through refreshColor() before the view
        // is added.
        overlayView.setBackgroundColor(Color.parseColor("#88ff0000"));
    }

    public void refreshColor() {
        // Can also be called while the view is shown, to recolor the attached view in place.
        overlayView.setBackgroundColor(NightModeFragment.computeEffectColor(mContext, 0));
    }

    public void show() {
        if (isShowing)
            return;
        isShowing = true;
        refreshColor();
        mWindowManager.addView(overlayView, createLayoutParams());
    }

    public void hide() {
        if (!isShowing)
            return;
        isShowing = false;
        if (overlayView != null) {
            overlayView.setOnTouchListener(null);
        }

        if (mWindowManager != null && overlayView != null) {
            mWindowManager.removeView(overlayView);
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let key and touch input pass to the windows
        // below. TRANSLUCENT keeps the color's alpha, so the content stays visible through the
        // tint.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        return params;
    }
}
