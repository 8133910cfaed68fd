package printer;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs JSON text indented, after a header line; text that is not JSON is logged as it is.
 */
public class JsonPrinter {
    public static void printJson(String tag, String msg, String headString) {
        String text = msg;
        try {
            String trimmed = msg.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
        }
        Log.d(tag, headString + text);
    }
}
