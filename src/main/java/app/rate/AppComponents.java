package app.rate;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import app.resources.PrefUtils;

import com.pelvitix.setting.RateUsActivity;

/**
 * App-wide state shared by the keyboard parts: the editor the keyboard is typing into (the
 * keyboard service fills it in onStartInput), the rate prompt, and a scratch rect.
 */
public class AppComponents {
    /** EditorInfo.inputType of the current editor. */
    public static int editorInputType;
    /** EditorInfo.packageName of the current editor. */
    public static String editorPackageName;
    /** Scratch rect for drawing code on the UI thread; holds no state between calls. */
    public static final RectF sharedRect = new RectF();

    public static final AppComponents instance = new AppComponents();
    public static final RateManager rateManager = new RateManager();

    /** An emoji was committed from the emoji panel: a moment to ask for a rating. */
    public void onEmojiTap(Context context) {
        rateManager.showRate(context);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Opens the rate screen when RateAppHelper says the first prompt is due (state 1); a keyboard
     * event never repeats a prompt that was shown before (state 2).
     */
    public static class RateManager {
        public void showRate(Context context) {
            if (RateAppHelper.getRatePromptState(context, false) != 1) {
                return;
            }
            PrefUtils.setLongPref("KEY_RATE_APP_SHOW_TIME", System.currentTimeMillis());
            Intent intent = new Intent(context, RateUsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
