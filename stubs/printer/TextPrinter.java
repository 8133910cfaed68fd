/* Stand-in for the log-printing library's plain-text printer (not served): prints to logcat. */
package printer;

import android.util.Log;

public final class TextPrinter {
    private TextPrinter() {
    }

    /** type is an android.util.Log priority (2 verbose to 6 error). */
    public static void printText(int type, String tag, String msg) {
        Log.println(type, tag, msg);
    }
}
