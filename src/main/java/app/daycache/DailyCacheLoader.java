package app.daycache;

import android.text.TextUtils;

import handler.BaseRequestHandler;

import http.HttpResponse;

import app.ime.AppSingletons;

public abstract class DailyCacheLoader extends BaseRequestHandler {


    @Override
    public Object loadAsObject(HttpResponse httpResponse, int statusCode) {
        return loadAsString(httpResponse, statusCode);
    }

    @Override
    public String loadAsString(HttpResponse httpResponse, int statusCode) {
        String responseString = httpResponse.getRequest().getUrl();
        String requestKey = httpResponse.getRequestInfo().getKey().toString();
        String cacheString = AppSingletons.getSuggestionCache().getAsString(requestKey);
        if (TextUtils.isEmpty(cacheString)) {
            AppSingletons.getSuggestionCache().put(requestKey, responseString,
                    86400);
        }
        return responseString;
    }
}
