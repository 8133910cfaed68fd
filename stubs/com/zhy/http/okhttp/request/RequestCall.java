/* Stand-in for okhttputils' RequestCall (see com.zhy.http.okhttp.OkHttpUtils). */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestCall {
    private final PostFormBuilder builder;
    private Call call;

    public RequestCall(PostFormBuilder builder) {
        this.builder = builder;
    }

    /** Builds the OkHttp call; the callback gets the upload progress. */
    public Call buildCall(final Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : builder.params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (int i = 0; i < builder.files.size(); i++) {
            body.addFormDataPart(builder.fileNames.get(i)[0], builder.fileNames.get(i)[1],
                    RequestBody.create(MediaType.parse("application/octet-stream"), builder.files.get(i)));
        }
        final RequestBody multipart = body.build();
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return multipart.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return multipart.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                Sink forwarding = new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        if (callback != null && total > 0) {
                            final float progress = written * 1f / total;
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.inProgress(progress, total, 0);
                                }
                            });
                        }
                    }
                };
                BufferedSink buffered = Okio.buffer(forwarding);
                multipart.writeTo(buffered);
                buffered.flush();
            }
        };
        call = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(builder.url).post(counting).build());
        return call;
    }

    public Call getCall() {
        if (call == null) {
            buildCall(null);
        }
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
