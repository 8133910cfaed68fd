/*
 * Stand-in for com.zhy:okhttputils 2.6.2 (request.CountingRequestBody), which is not served.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

class CountingRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final Callback callback;
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CountingRequestBody(RequestBody delegate, Callback callback, int id) {
        this.delegate = delegate;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                final float progress = total > 0 ? written * 1.0f / total : 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.inProgress(progress, total, id);
                    }
                });
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }
}
