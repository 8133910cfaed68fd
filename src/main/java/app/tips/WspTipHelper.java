package app.tips;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvilin.keyboard.R;

/**
 * One-line tip shown above the keyboard window for WhatsApp users after they commit an emoji
 * there. A tap on it closes it.
 */
public class WspTipHelper {
    private static View tipView;

    public static boolean isTipShowing(Context context) {
        return tipView != null;
    }

    /**
     * Shows the tip at the top of the window the token belongs to (the keyboard's). The editor
     * package is the app the user types into.
     */
    public static void showTip(Context context, IBinder windowToken, String editorPackage) {
        if (windowToken == null || isTipShowing(context)) {
            return;
        }
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final View content = LayoutInflater.from(context).inflate(R.layout.wsp_tip, null, false);
        final TextView text = (TextView) content.findViewById(R.id.wsp_tip_text);
        text.setText(context.getString(R.string.wsp_tip_text));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipView == v) {
                    tipView = null;
                    wm.removeView(v);
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.token = windowToken;
        lp.gravity = Gravity.TOP;
        wm.addView(content, lp);
        tipView = content;
    }
}
