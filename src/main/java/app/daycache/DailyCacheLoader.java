/*
 * Reads an HTTP response body as text and returns it from both the object and string loaders. When
 * the shared suggestion cache has no entry for the request URL, it also stores the body under that
 * URL with a save time of 86400.
 */
package app.daycache;

import android.text.TextUtils;

import httpcallback.BaseRequestHandler;

import okhttp3.Response;

import java.io.IOException;

import app.ime.AppSingletons;

public abstract class DailyCacheLoader extends BaseRequestHandler {


    @Override
    public Object loadAsObject(Response httpResponse, int statusCode) throws IOException {
        return loadAsString(httpResponse, statusCode);
    }

    @Override
    public String loadAsString(Response httpResponse, int statusCode) throws IOException {
        // The body is read once here and reused both for the cache and as the return value.
        String responseString = httpResponse.body().string();
        String requestKey = httpResponse.request().url().toString();
        String cacheString = AppSingletons.getSuggestionCache().getAsString(requestKey);
        if (TextUtils.isEmpty(cacheString)) {
            AppSingletons.getSuggestionCache().putWithSaveTime(requestKey, responseString,
                    86400);
        }
        return responseString;
    }
}
