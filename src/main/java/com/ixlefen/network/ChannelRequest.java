package com.ixlefen.network;

import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body to a url (params: url, body) and hands the response text to the callback on
 * the main thread, or null when the request fails.
 */
public class ChannelRequest extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onResult(String s);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Callback callback;

    public ChannelRequest(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        Request request = new Request.Builder().url(params[0]).post(RequestBody.create(JSON, params[1])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onResult(s);
    }
}
