package gif;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenvilin.keyboard.R;

/**
 * URLs of the GIF service (trending, search). The base URL is the preference
 * "gif_service_base_url" when set, else the string resource gif_service_base_url; the API key is
 * the string resource gif_service_api_key.
 */
public final class GifServiceUrls {
    public static final String PREF_BASE_URL = "gif_service_base_url";

    private GifServiceUrls() {
    }

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BASE_URL, context.getString(R.string.gif_service_base_url));
    }

    public static String trending(Context context) {
        return getBaseUrl(context) + "/v1/gifs/trending?rating=g&api_key=" + context.getString(R.string.gif_service_api_key);
    }

    /** A '+' in the keyword stays a word separator; other characters are escaped. */
    public static String search(Context context, String keyword) {
        return getBaseUrl(context) + "/v1/gifs/search?q=" + Uri.encode(keyword, "+")
                + "&api_key=" + context.getString(R.string.gif_service_api_key);
    }

    public static String search(Context context, String keyword, int limit) {
        return search(context, keyword) + "&limit=" + limit;
    }
}
