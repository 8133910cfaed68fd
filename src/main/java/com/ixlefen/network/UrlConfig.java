package com.ixlefen.network;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.application.MainApp;

import gif.GifServiceUrls;

/**
 * Where the app's servers are. The hosts come from the settings "server_recommend_url",
 * "server_theme_url", "server_dict_url" and "server_channel_url" (default SharedPreferences, else the same-named string
 * resources), read by {@link #load(Context)}; until then the defaults below are used. GIF searches
 * go to the GIF service of {@link GifServiceUrls}.
 */
public final class UrlConfig {

    static String recommendBase = "http://127.0.0.1:8089";
    static String themeBase = "http://127.0.0.1:8091";
    static String dictBase = "http://127.0.0.1:8092/dict/";
    static String channelBase = "http://127.0.0.1:8093";

    private UrlConfig() {
    }

    public static void load(Context context) {
        recommendBase = read(context, "server_recommend_url", recommendBase);
        themeBase = read(context, "server_theme_url", themeBase);
        dictBase = read(context, "server_dict_url", dictBase);
        channelBase = read(context, "server_channel_url", channelBase);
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
        return GifServiceUrls.search(MainApp.getContext(), keyword);
    }

    public static String searchGifsWithLimit(String keyword, int limit) {
        return searchGifs(keyword) + "&limit=" + limit;
    }
}
