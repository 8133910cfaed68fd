/*
 * Screen for tuning the keyboard: portrait height by default, landscape height when setting_type
 * is 2, and font size when it is 3. A seek bar moves an index into three parallel arrays of
 * labels, sizes and analytics values, and the preview follows every move. In font-size mode the
 * index is saved to KB_FONT_SIZE_SELECT when a drag ends, on Done, or on reset. An edit field
 * keeps focus and the soft keyboard up, so changes show on the live keyboard, and LatinIME is told
 * the adjust type while the screen is resumed. The toolbar home button acts as a reset.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.views.EatBackKeyEditText;
import com.umeng.analytics.MobclickAgent;

public class KbAdjustActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "KbAdjustActivity";

    /**
     * Read from setting_type: 2 means landscape height, 3 font size, and 0 or any other value
     * portrait height.
     */
    private int mType;
    private SeekBar fontSizeSeekBar;
    private EatBackKeyEditText fontSizeEditor;
    private TextView fontSizeText;
    /**
     * Index into fontSizeLabels, fontSizes and fontSizeValues; 2 is the default.
     */
    private int fontSizeIndex;

    /**
     * fontSizeLabels, fontSizes and fontSizeValues are parallel: one index picks a label, a text
     * size and an analytics value, e.g. index 2 gives default_txt, 20 and "Default".
     */
    public static final int[] fontSizeLabels = new int[]{
            R.string.small,
            R.string.mid_small,
            R.string.default_txt,
            R.string.mid_large,
            R.string.large
    };
    public static final int[] fontSizes = new int[]{
            16,
            18,
            20,
            24,
            28
    };
    public static final String[] fontSizeValues = new String[]{
            "Small",
            "Mid-small",
            "Default",
            "Mid-large",
            "Large"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kb_adjust);
        LinearLayout fontSizeShowLl = (LinearLayout) findViewById(R.id.font_size_show_ll);
        fontSizeText = (TextView) findViewById(R.id.show_font_size_tv);
        fontSizeEditor = (EatBackKeyEditText) findViewById(R.id.editor_for_show_im);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.font_size_seekBar);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        TextView infoTextView = (TextView) findViewById(R.id.info_tv);
        mType = getIntent().getIntExtra("setting_type", 0);
        if (mType == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setTitle(R.string.customize_landscape_keyboard_height);
        } else if (mType == 3) {
            fontSizeEditor.setText(R.string.custom_font_tips);
            fontSizeShowLl.setVisibility(View.VISIBLE);
            fontSizeText.setVisibility(View.VISIBLE);
            setTitle(R.string.customize_font_size);
        } else {
            setTitle(R.string.customize_portrait_keyboard_height);
            infoTextView.setText(R.string.customize_portrait_keyboard_height);

        }
        // The stored index defaults to 2 and must stay within 0..4 to index the five-entry arrays.
        fontSizeIndex = PrefUtils.getIntPref("KB_FONT_SIZE_SELECT", 2);
        // The preview is drawn for the stored index before setProgress, which may call
        // onProgressChanged again with the same value.
        updateFontSizePreview();
        fontSizeSeekBar.setProgress(fontSizeIndex);
        setupEditor();

        // home button acts as a reset button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_refresh);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupEditor() {
        fontSizeEditor.setFocusable(true);
        fontSizeEditor.setFocusableInTouchMode(true);
        fontSizeEditor.setActivity(this);
        fontSizeEditor.requestFocus();
        // Enter key events are consumed here and go no further.
        fontSizeEditor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        InputMethodManager inputManager = (InputMethodManager)
                fontSizeEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Soft input is requested so the keyboard being adjusted is shown.
        inputManager.showSoftInput(fontSizeEditor, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        fontSizeEditor.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                fontSizeEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(fontSizeEditor, 0);

        // Tells LatinIME which adjustment is active while this screen is in front; onPause resets
        // it to -1.
        LatinIME.setKeyboardAdjustType(mType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LatinIME.setKeyboardAdjustType(-1);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged: " + progress);
        // Each step only updates the preview; saving waits until the drag ends.
        fontSizeIndex = progress;
        updateFontSizePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Looks up the label and size for the current index, e.g. index 4 shows the large label at
     * text size 28.
     */
    private void updateFontSizePreview() {
        String tip = getString(fontSizeLabels[fontSizeIndex]);
        fontSizeText.setText(tip);
        fontSizeText.setTextSize(fontSizes[fontSizeIndex]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) return false;
        getMenuInflater().inflate(R.menu.menu_kbadjust_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Reset: font mode returns to index 2 and saves it, while the height modes flip the
            // stored reset flag, so each tap is a change whatever the flag's current value.
            case android.R.id.home:
                if (mType == 3) {
                    updateFontSizePreview();
                    fontSizeSeekBar.setProgress(2);
                    saveFontSize(2);

                } else {
                    boolean alphaKbSizeRestSig = PrefUtils.getBooleanPref("KEY_CUSTOMIZE_KB_SIZE_RESET_SIGNAL", false);
                    PrefUtils.setBooleanPref("KEY_CUSTOMIZE_KB_SIZE_RESET_SIGNAL", !alphaKbSizeRestSig);
                }
                return true;

            // Done saves the font index only in font mode, then closes.
            case R.id.action_done:
                if (mType == 3) {
                    saveFontSize(fontSizeIndex);
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The font size is saved when the user lets go of the seek bar, not on every step.
        if (mType == 3) {
            saveFontSize(fontSizeIndex);
        }
    }

    /**
     * Logs the chosen value and stores the index. If the preview field was emptied, it is refilled
     * with the tip text and the caret is placed at its end.
     */
    private void saveFontSize(int index) {
        MobclickAgent.onEvent(this, "font_size_value", fontSizeValues[index]);
        PrefUtils.setIntPref("KB_FONT_SIZE_SELECT", index);
        CharSequence text = fontSizeEditor.getText();
        if (TextUtils.isEmpty(text)) {
            String textTip = getString(R.string.custom_font_tips);
            fontSizeEditor.setText(textTip);
            fontSizeEditor.setSelection(textTip.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
