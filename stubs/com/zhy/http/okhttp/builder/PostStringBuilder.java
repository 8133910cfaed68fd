/*
 * Stand-in for com.zhy:okhttputils 2.6.2 (builder.PostStringBuilder), which is not served.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        final RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_PLAIN : mediaType, content);
        return new OkHttpRequest(url, tag, id) {
            @Override
            protected Request buildRequest(RequestBody unused) {
                return builder.post(body).build();
            }
        }.build();
    }
}
