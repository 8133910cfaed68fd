package com.ixlefen.network;

/**
 * Endpoints of the app's own servers. The hosts come from UrlConfig (settings
 * "server_theme_url", "server_dict_url", "server_channel_url").
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** DIY theme list, POST {uuid}: {list:[theme]}. */
    public static String themeListUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/list";
    }

    /** POST {id, uuid, isLiked}. */
    public static String likeUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/like";
    }

    /** Report with reasons, POST {id, uuid, flag}. */
    public static String rateUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/rate";
    }

    /** Removes an uploaded theme of this user, POST {id, uuid}. */
    public static String collectUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/collect";
    }

    /** Multipart upload: {id}. */
    public static String uploadUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/upload";
    }

    /** The themes this user made or downloaded, POST {uuid, source}: {list:[theme]}. */
    public static String recoverUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/recover";
    }

    /** Counts a finished download, POST {id, uuid}. */
    public static String reportUrl() {
        return UrlConfig.getThemeBaseUrl() + "/theme/report";
    }

    public static String getDictBaseUrl() {
        return UrlConfig.dictBase;
    }

    public static String getChannelUrl() {
        return UrlConfig.channelBase + "/channel";
    }
}
