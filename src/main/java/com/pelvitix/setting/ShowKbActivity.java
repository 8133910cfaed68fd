/*
 * Shows the keyboard over a translucent screen so the user can preview the current keyboard,
 * optionally with a pending emoji skin. onCreate fades in the layout, drops in the check-out view
 * and darkens the status bar color passed in. It also offers share buttons when a custom theme
 * exists. onResume focuses the text field and raises the soft keyboard in preview mode. Any pause
 * finishes the activity and undoes the preview state, so the screen lasts only while it is in
 * front. launch reuses the last status bar color seen, which is kept in a static field across
 * instances.
 */
package com.pelvitix.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.ads.AdRemovalManager;
import app.emoji.grid.EmojiStyle;
import app.permission.BackgroundPermissionGuard;
import app.resources.ColorUtil;
import app.resources.PrefUtils;
import app.share.CustomThemeManager;
import app.share.ShareHelper;
import ui.ViewHelper;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.db.CustomTheme;
import com.pelvitix.setting.views.EatBackKeyEditText;

public class ShowKbActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reset to false whenever the activity pauses.
     */
    public static boolean kbShown = false;
    private View adView;
    private long adShownTime;
    TypedValue typedValue = new TypedValue();
    /**
     * -1 means no color has been recorded yet, and launch leaves the extra out in that case. The
     * field is static, so every instance shares it.
     */
    private static int lastStatusBarColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiStyle.refreshTones(this);
        setContentView(R.layout.settings_activity_showkb);

        View parent = findViewById(R.id.showkb_parent_view);
        parent.setAlpha(0f);
        parent.animate().alpha(1f).setDuration(666).start();
        // Any touch on the backdrop closes the preview. Returning false lets the view's own touch
        // handling still run.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShowKbActivity.this.finish();
                return false;
            }
        });

        final View checkOutView = findViewById(R.id.check_out);
        checkOutView.setAlpha(0f);
        checkOutView.animate().alpha(1f).setDuration(666).setStartDelay(500).start();
        // After layout, the view is shifted up by its top edge in screen coordinates so it starts
        // above the window, then slides down into place. For example, a top of 400 px gives a
        // starting translation of -400.
        ViewHelper.runAfterLayout(checkOutView, false, new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                checkOutView.getGlobalVisibleRect(rect);
                checkOutView.setTranslationY(-rect.top);
                checkOutView.animate().translationY(0).setDuration(333).setStartDelay(500).start();
            }
        });

        final EatBackKeyEditText editor = (EatBackKeyEditText) findViewById(R.id.editor_for_show_im);
        editor.setActivity(this);

        // The pending skin id is overwritten only when the extra is supplied; otherwise it keeps
        // its current value.
        if (-1 != getIntent().getIntExtra("EXTRA_PREVIEW_EMOJI", -1))
            PreviewSkinActivity.pendingSkinId = getIntent().getIntExtra("EXTRA_PREVIEW_EMOJI", -1);

        // Consume the Enter key in the preview field.
        editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for Enter swallows both its down and up events. Other keys go on
                // to the field.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Falls back to the dark primary color and remembers the value for the next launch. The
        // bar is then animated over 666 ms from that color to the color scaled by 0.7.
        lastStatusBarColor = getIntent().getIntExtra("EXTRA_STATEBAR_COLOR", ContextCompat.getColor(this, R.color.primary_color_dark));
        PrefUtils
                .animateInt(getWindow(), "statusBarColor",
                        lastStatusBarColor,
                        ColorUtil.scaleColor(lastStatusBarColor, 0.7f))
                .setDuration(666).start();

        boolean isAdFree = AdRemovalManager.INSTANCE.isAdFree();

        if (!isAdFree) {
            initAdView();
        }
        shareLayout = findViewById(R.id.custom_share);
        // The share row is made visible and its buttons are wired only when a current custom theme
        // exists. onClick checks the same field again.
        theme = CustomThemeManager.getCurrentCustomTheme(this);
        if(theme!=null) {
            shareLayout.setVisibility(View.VISIBLE);
            ImageView fb = (ImageView) findViewById(R.id.share_facebook);
            ImageView wa = (ImageView) findViewById(R.id.share_whatsapp);
            ImageView ins = (ImageView) findViewById(R.id.share_ins);
            ImageView more = (ImageView) findViewById(R.id.share_more);
            fb.setOnClickListener(this);
            wa.setOnClickListener(this);
            ins.setOnClickListener(this);
            more.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText editor = (EditText) findViewById(R.id.editor_for_show_im);
        // Focus is requested on each resume so that showSoftInput has a focused field to attach
        // the keyboard to.
        editor.setFocusable(true);
        editor.setFocusableInTouchMode(true);
        editor.requestFocus();
        ((InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editor, 0);
        // Preview mode 5 is switched on here and reset to -1 in onPause.
        LatinIME.setPreviewMode(5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that leaving the screen always closes it. The pending skin and
        // preview mode are reset so the keyboard returns to normal use.
        finish();
        PreviewSkinActivity.pendingSkinId = -1;
        LatinIME.setPreviewMode(-1);
        kbShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initAdView() {
        adShownTime = System.currentTimeMillis();
        adView = findViewById(R.id.ad_viewh);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when there is no theme. Each button sends the theme's keyboard
        // background name to the matching ShareHelper target.
        if(theme==null) return;
        switch (v.getId()) {
            case R.id.share_facebook:
                ShareHelper.INSTANCE.shareToFacebook(this, theme.getKeyboardBgName());
                break;
            case R.id.share_whatsapp:
                ShareHelper.INSTANCE.shareToWhatsApp(this, theme.getKeyboardBgName());
                break;
            case R.id.share_ins:
                ShareHelper.INSTANCE.shareToInstagram(this, theme.getKeyboardBgName());
                break;
            case R.id.share_more:
                ShareHelper.INSTANCE.shareToOthers(this, theme.getKeyboardBgName());
                break;
        }
    }

    /**
     * A null context is ignored. NEW_TASK lets callers outside an activity start it, and the start
     * goes through BackgroundPermissionGuard rather than a direct startActivity.
     */
    public static void launch(Context context) {
        if (null == context) {
            return;
        }
        final Intent intent = new Intent(context, ShowKbActivity.class);
        if (-1 != lastStatusBarColor)
            intent.putExtra("EXTRA_STATEBAR_COLOR", lastStatusBarColor);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BackgroundPermissionGuard.getInstance().startGuardedActivity(context, intent);
    }

    private View shareLayout;
    private CustomTheme theme;
}
