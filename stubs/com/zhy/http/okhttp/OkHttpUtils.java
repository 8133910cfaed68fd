/*
 * Stand-in for okhttputils (com.zhy:okhttputils), which is not served. Only what the app uses: a
 * multipart POST with text params and files (upload progress reported), run asynchronously on
 * OkHttp 3, results delivered on the main thread, cancellable.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void execute(final RequestCall requestCall, final Callback callback) {
        final Call call = requestCall.getCall();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, 0);
                    }
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled() || !response.isSuccessful()) {
                        final IOException e = new IOException(c.isCanceled() ? "Canceled" : "HTTP " + response.code());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(c, e, 0);
                            }
                        });
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, 0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(c, e, 0);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

}
