/*
 * Fetches a Glide URL with OkHttp for Glide: loadData copies the model's headers into a request,
 * runs it synchronously and returns the body as a stream, throwing IOException for a non-success
 * status. cleanup closes the stream and the response body afterwards, and cancel aborts a call
 * still in progress.
 */
package com.android.inputmethod.latin.suggestions.gifpredict;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class GifStreamFetcher implements
        DataFetcher<InputStream> {
    private final Call.Factory callFactory;
    private final GlideUrl model;

    private InputStream stream;
    /**
     * Volatile so cancel, which Glide may invoke from another thread, sees the call that loadData
     * created.
     */
    private volatile Call call;
    private ResponseBody response;

    public GifStreamFetcher(Call.Factory client, GlideUrl model) {
        this.callFactory = client;
        this.model = model;
    }

    @Override
    public InputStream loadData(Priority priority) throws IOException {
        Request.Builder requestBuilder =
                new Request.Builder().url(model.toStringUrl());
        for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = requestBuilder.build();

        call = callFactory.newCall(request);
        Response response = call.execute();
        // Kept before the status check so cleanup still closes the body when the request fails.
        this.response = response.body();


        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = this.response.contentLength();
        stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (response != null) {
            response.close();
        }

    }

    @Override
    public String getId() {
        // Glide keys its caches on this id, so loads of the same URL share cached data.
        return model.getCacheKey();
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
