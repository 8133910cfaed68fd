/*
 * Stand-in for com.zhy:okhttputils 2.6.2 (request.OkHttpRequest), which is not served.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequest {
    protected final Request.Builder builder = new Request.Builder();
    protected final int id;

    protected OkHttpRequest(String url, Object tag, int id) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.id = id;
        builder.url(url).tag(tag);
    }

    protected RequestBody buildRequestBody() {
        return null;
    }

    protected abstract Request buildRequest(RequestBody body);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest(Callback callback) {
        RequestBody body = buildRequestBody();
        // This stub wraps any non-null body once a callback is given; in okhttputils only certain
        // subclasses wrap it.
        if (body != null && callback != null) {
            body = new CountingRequestBody(body, callback, id);
        }
        return buildRequest(body);
    }

    public int getId() {
        return id;
    }
}
