package printer;

import android.util.Log;

/**
 * Writes a log line at the given android.util.Log priority.
 */
public class TextPrinter {
    public static void printText(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
