package com.ixlefen.network;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Where the app's servers are. The hosts come from the settings "server_recommend_url",
 * "server_theme_url" and "server_gif_url" (default SharedPreferences, else the same-named string
 * resources), read by {@link #load(Context)}; until then the defaults below are used.
 */
public final class UrlConfig {

    static String recommendBase = "http://127.0.0.1:8089";
    static String themeBase = "http://127.0.0.1:8091";
    static String gifBase = "http://127.0.0.1:8090/v1/gifs";
    static String gifApiKey = "";

    private UrlConfig() {
    }

    public static void load(Context context) {
        recommendBase = read(context, "server_recommend_url", recommendBase);
        themeBase = read(context, "server_theme_url", themeBase);
        gifBase = read(context, "server_gif_url", gifBase);
        gifApiKey = read(context, "server_gif_api_key", gifApiKey);
    }

    private static String read(Context context, String key, String def) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (TextUtils.isEmpty(value)) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                value = context.getString(id);
            }
        }
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String getRecommendUrl() {
        return recommendBase + "/plugins/recommend";
    }

    public static String getThemeBaseUrl() {
        return themeBase;
    }

    public static String getCustomThemeStyleListUpdateUrl() {
        return themeBase + "/style/list";
    }

    public static String searchGifs(String keyword) {
        return gifBase + "/search?api_key=" + Uri.encode(gifApiKey) + "&q=" + Uri.encode(keyword);
    }

    public static String searchGifsWithLimit(String keyword, int limit) {
        return searchGifs(keyword) + "&limit=" + limit;
    }
}
