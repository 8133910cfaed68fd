/*
 * Checks six setting widgets under Robolectric with native graphics, so drawn pixels can be read
 * back. The two colour tests open the custom theme editor and read the CustomTheme carried by the
 * last broadcast the app sent. The adjust-screen test calls the editor's pre-IME key hook
 * directly. The radio group, swatch and red dot are built on their own, then measured, laid out
 * and drawn into bitmaps. Before each test, setUp points MainApp at the test application and nulls
 * PrefUtils' static preferences field, so that field does not keep the previous test's object.
 */
package com.pelvitix.setting.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.settings.KbAdjustActivity;
import com.app.application.MainApp;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomThemeSettingActivity;
import com.pelvitix.setting.db.CustomTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The setting widgets, through the screens that place them or as a layout builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainApp.sContext = app;
        ReflectionHelpers.setStaticField(PrefUtils.class, "preferences", null);
    }

    private CustomThemeSettingActivity openEditor() {
        return Robolectric.buildActivity(CustomThemeSettingActivity.class,
                new Intent(app, CustomThemeSettingActivity.class)).setup().get();
    }

    /**
     * Takes the newest broadcast, asserts its action and returns the CustomTheme from its
     * KEY_CUSTOM_THEME extra. If nothing was broadcast, get(-1) throws an index error.
     */
    private CustomTheme lastTheme(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        return last.getParcelableExtra("KEY_CUSTOM_THEME");
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds one event with zero down time, event time and meta state, and sends it through
        // the normal dispatch path so the view's own touch handling runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void colorPickerWheelColourBecomesTheBackgroundOnOk() {
        CustomThemeSettingActivity editor = openEditor();
        editor.findViewById(R.id.color_picker_fl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.color_picker);
        // The picker has no size until it is measured and laid out. At 300 by 300 its centre is
        // (150, 150).
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 300);
        // straight above the centre, half-way to the ring: hue 90, saturation 0.5
        touch(picker, MotionEvent.ACTION_DOWN, 150, 105);
        picker.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the OK click posted to the main looper run before the broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        float[] hsv = new float[3];
        Color.colorToHSV(lastTheme("ACTION_CUSTOM_THEME_KB_BG").getBackgroundColor(), hsv);
        // Allows 2 degrees of hue and 0.02 of saturation, because the touch lands on a whole pixel
        // and the colour ends up in 8-bit channels.
        assertEquals(90f, hsv[0], 2f);
        assertEquals(0.5f, hsv[1], 0.02f);
    }

    @Test
    public void colorStripTouchSetsTheKeyColour() {
        ColorSelectView strip = (ColorSelectView) openEditor().findViewById(R.id.key_color_select);
        strip.layout(0, 0, 1000, 48);
        // Takes a 16 px margin at each end and ten equal cells, so (1000 - 32) / 10 = 96 under
        // integer division.
        int cell = (1000 - 2 * 16) / 10;
        // x = 16 + 2 * 96 + 5 = 213 is 5 px into the third cell (index 2), and y = 24 is half the
        // strip's 48 px height.
        touch(strip, MotionEvent.ACTION_DOWN, 16 + 2 * cell + 5, 24);
        assertEquals(0xffe20000, lastTheme("ACTION_CUSTOM_THEME_KEY_COLOR").getFunctionKeyColor());
    }

    @Test
    public void backOnTheAdjustEditorClosesTheScreenBeforeTheKeyboardSeesIt() {
        Activity adjust = Robolectric.buildActivity(KbAdjustActivity.class,
                new Intent().putExtra("setting_type", 3)).setup().get();
        EatBackKeyEditText editor = (EatBackKeyEditText) adjust.findViewById(R.id.editor_for_show_im);
        // onKeyPreIme is the hook a view gets before the input method sees a key. Returning true
        // means the Back press is consumed there.
        assertTrue(editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(adjust.isFinishing());
    }

    @Test
    public void radioGroupMarksOnlyTheTappedChoice() {
        // The group is built from an empty attribute set. It holds two frames with ids 100 and
        // 101, each containing one ImageView whose visibility marks the choice.
        MyRadioGroup group = new MyRadioGroup(app, Robolectric.buildAttributeSet().build());
        FrameLayout[] choices = new FrameLayout[2];
        for (int i = 0; i < 2; i++) {
            choices[i] = new FrameLayout(app);
            choices[i].setId(100 + i);
            choices[i].addView(new ImageView(app));
            group.addView(choices[i]);
        }
        // Starts at 0, an id neither choice has, so a listener that never fires fails the 101
        // check.
        final int[] checked = {0};
        group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedId) {
                checked[0] = checkedId;
            }
        });
        choices[1].performClick();
        assertEquals(101, checked[0]);
        assertEquals(View.VISIBLE, choices[1].getChildAt(0).getVisibility());
        assertEquals(View.GONE, choices[0].getChildAt(0).getVisibility());
    }

    @Test
    public void circleViewDrawsASquareSwatchInItsColour() {
        CircleView swatch = new CircleView(app, Robolectric.buildAttributeSet().build());
        swatch.setCircleViewColor(Color.GREEN);
        // Width is offered exactly 200 but height at most 120, and both measured sides come out as
        // 120.
        swatch.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST));
        assertEquals(120, swatch.getMeasuredWidth());
        assertEquals(120, swatch.getMeasuredHeight());
        Bitmap out = draw(swatch);
        // The centre (60, 60) is green. The pixel near the corner at (2, 2) is left fully
        // transparent.
        assertEquals(Color.GREEN, out.getPixel(60, 60));
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
    }

    @Test
    public void redPointIsASixDpRedDot() {
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the dot reports its own size. That
        // is 6 px at Robolectric's default density of 1.
        RedPointView dot = new RedPointView(app, null);
        dot.measure(0, 0);
        assertEquals(6, dot.getMeasuredWidth());
        assertEquals(Color.RED, draw(dot).getPixel(3, 3));
    }

    /**
     * Lays the view out at its measured size and draws it into a new ARGB bitmap, which starts
     * transparent, so any pixel the view leaves undrawn reads alpha 0.
     */
    private static Bitmap draw(View v) {
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap out = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        return out;
    }
}
