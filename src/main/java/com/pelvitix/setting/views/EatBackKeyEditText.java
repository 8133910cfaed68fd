/*
 * Consumes the Back key-down before the input method sees it, so Back does not simply close the
 * keyboard. If an activity is set and not finishing, the listener handles the request, or the
 * activity finishes when there is no listener. Otherwise the key is still consumed with no effect.
 * Detaching clears both references.
 */
package com.pelvitix.setting.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EatBackKeyEditText extends AppCompatEditText {

    private Activity mActivity = null;
    private OnFinishActivityListener listener;

    public EatBackKeyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EatBackKeyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the down event acts here; Back key-up and all other keys take the else branch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //设置了activity时，交给监听器处理，没有监听器则直接关闭activity
            if (mActivity != null && !mActivity.isFinishing()) {
                if (listener != null) {
                    listener.onFinishRequested();
                } else {
                    mActivity.finish();
                }
            }
            //吃掉返回键事件
            return true;
        } else {
            // Other keys go through the base onKeyPreIme.
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * 设置吃掉返回键的activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnFinishActivityListener(OnFinishActivityListener onFinishActivityListener) {
        listener = onFinishActivityListener;
    }

    /**
     * After detach, Back does nothing until setActivity is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivity = null;
        listener = null;
    }

    public interface OnFinishActivityListener {
        void onFinishRequested();
    }
}
