/*
 * Hosts the guidance dialog in a full-screen activity and closes when that dialog goes away.
 * onCreate reads the requested type from the intent, defaulting to TYPE_ENABLE. showGuidance maps
 * that type onto the dialog's own animation type. Any touch that reaches the activity dismisses
 * the dialog. The dialog's dismiss listener then finishes the activity with a fade, and for the
 * select type it also opens the system input method picker.
 */
package com.app.splash;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;

/**
 * 引导界面
 */
public class TipGuidanceActivity extends BaseActivity {

    /**
     * These values are only compared for equality with the intent extra, and any value other than
     * TYPE_ENABLE takes the select path in showGuidance.
     */
    public static final int TYPE_ENABLE = 418;
    public static final int TYPE_SELECT = 600;

    private TipGuidanceDialog guidanceDialog;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        type = getIntent().getIntExtra(TipGuidanceDialog.KEY_ANIMATION_TYPE,
                TYPE_ENABLE);
        setContentView(R.layout.activity_tip_guidance);
        showGuidance();
    }

    /**
     * The dialog window is made non-touchable, so touches land here instead. Down, up and move
     * each dismiss it, and returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                guidanceDialog.dismiss();
                break;
            case MotionEvent.ACTION_UP:
                guidanceDialog.dismiss();
                break;
            case MotionEvent.ACTION_MOVE:
                guidanceDialog.dismiss();
                break;
            default:
        }

        super.onTouchEvent(event);

        return false;
    }

    /**
     * 显示引导界面
     *
     */
    private void showGuidance() {
       if (type == TYPE_ENABLE) {
            guidanceDialog = TipGuidanceDialog.newInstance(
                    TipGuidanceDialog.ANIMATION_ENABLE);
            guidanceDialog.setDismissListener(new TipGuidanceDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                    // 设置过渡动画
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
            guidanceDialog.show(getSupportFragmentManager(), null);
        } else {
            guidanceDialog = TipGuidanceDialog.newInstance(
                    TipGuidanceDialog.ANIMATION_SELECT);
            guidanceDialog.setDismissListener(new TipGuidanceDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                    // 设置过渡动画
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    
                     // The picker is requested after finish, so the user can switch keyboards
                     // right after the select demo closes.
                     InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                     imm.showInputMethodPicker();
                }
            });
            guidanceDialog.show(getSupportFragmentManager(), null);
       }
    }

    @Override
    protected void onDestroy() {
        // This dismisses only while the fragment is still attached, and the state-loss variant
        // avoids failing when state has already been saved during teardown.
        if (guidanceDialog != null) {
            if (guidanceDialog.isAdded()) {
                guidanceDialog.dismissAllowingStateLoss();
            }
        }
        super.onDestroy();
    }

}
