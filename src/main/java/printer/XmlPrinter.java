package printer;

import android.util.Log;

/**
 * Logs XML text after a header line.
 */
public class XmlPrinter {
    public static void printXml(String tag, String msg, String headString) {
        Log.d(tag, headString + msg);
    }
}
