/*
 * Shows toasts through one cached Toast held by a weak reference. Repeated calls change and reshow
 * the same toast instead of queuing new ones. Once the cached toast has been garbage collected, a
 * fresh one is built from the current caller's context.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper {

    //缓存Toast
    private static WeakReference<Toast> cachedToast;

    /**
     * 显示Toast
     */
    @SuppressLint("ShowToast")
    public static void showToast(Context mContext, String disPlayMsg) {
        // A null context is ignored without showing or logging anything.
        if (mContext == null) return;
        Toast mToast = obtainToast(mContext);
        mToast.setText(disPlayMsg);
        mToast.show();
        Log.d("-----ToastUtil-----", disPlayMsg);
    }

    public static void showToastResId(Context mContext, int resId) {
        if (mContext == null) return;
        showToast(mContext, mContext.getString(resId));
    }

    private static Toast obtainToast(Context mContext) {
        Toast toast;
        if (cachedToast == null || cachedToast.get() == null) {
            // Created with empty text and long duration; showToast sets the real text before each
            // show.
            toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
            cachedToast = new WeakReference<>(toast);
        } else {
            toast = cachedToast.get();
        }
        return toast;
    }

}
