/* Stand-in for the log-printing library's JSON printer (not served): indents JSON into logcat. */
package printer;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPrinter {
    private JsonPrinter() {
    }

    public static void printJson(String tag, String msg, String headString) {
        String text;
        try {
            String trimmed = msg.trim();
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(4) : new JSONObject(trimmed).toString(4);
        } catch (JSONException e) {
            text = msg;
        }
        Log.d(tag, headString + "\n" + text);
    }
}
