/*
 * Stand-in for com.zhy:okhttputils 2.6.2 (builder.GetBuilder), which is not served.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder b = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
            fullUrl = b.build().toString();
        }
        final String requestUrl = fullUrl;
        return new OkHttpRequest(requestUrl, tag, id) {
            @Override
            protected Request buildRequest(RequestBody body) {
                return builder.get().build();
            }
        }.build();
    }
}
