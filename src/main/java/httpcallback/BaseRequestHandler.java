package httpcallback;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callback that hands the response body on as a string. Subclasses override
 * onResponse and one of the error hooks: onFailure(Call, ...) or onError(Request, ...).
 */
public abstract class BaseRequestHandler extends Callback<Object> {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return loadAsObject(response, id);
    }

    public Object loadAsObject(Response httpResponse, int statusCode) throws IOException {
        return loadAsString(httpResponse, statusCode);
    }

    public String loadAsString(Response httpResponse, int statusCode) throws IOException {
        return httpResponse.body().string();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }

    public void onFailure(Call call, Exception e, int id) {
        onError(call == null ? null : call.request(), e, id);
    }

    public void onError(Request request, Exception e, int id) {
    }
}
