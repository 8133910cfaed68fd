package com.ixlefen.network;

/** The recommendation server endpoint (POST {pg, type, ver}). */
public final class NetworkConfig {
    private NetworkConfig() {
    }

    public static String getUrl() {
        return UrlConfig.getRecommendUrl();
    }
}
