package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.ixlefen.setting.SettingsHelper;

/**
 * The keyboard's side of KbAdjustActivity. In its height modes LatinIME shows this handle on the
 * keys' area: dragging it up or down stores the new height scale and the keys follow. While the
 * keyboard is shown it also hears the screen's reset (height back to 1.0) and its key font size.
 */
public class KbAdjustHandle extends View implements SharedPreferences.OnSharedPreferenceChangeListener {
    private LatinIME mIme;
    private float mDownY;
    private float mDownScale;

    public KbAdjustHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown (in a height mode) or hidden by the keyboard service whose keys it adjusts. */
    public void show(LatinIME ime, boolean visible) {
        mIme = ime;
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getRawY();
            mDownScale = SettingsHelper.getKeyboardHeight(getContext());
        } else {
            // The keys' area grows as the handle goes up.
            setHeight(mDownScale + (mDownY - event.getRawY()) / getResources().getDimension(R.dimen.keyboard_height));
        }
        return true;
    }

    private void setHeight(float scale) {
        SettingsHelper.setKeyboardHeight(getContext(), scale);
        mIme.onKeyboardAdjusted();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("KEY_CUSTOMIZE_KB_SIZE_RESET_SIGNAL".equals(key)) {
            setHeight(1.0f);
        } else if ("KB_FONT_SIZE_SELECT".equals(key)) {
            mIme.onKeyboardAdjusted();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }
}
