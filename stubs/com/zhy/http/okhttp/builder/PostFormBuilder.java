/* Stand-in for okhttputils' PostFormBuilder (see com.zhy.http.okhttp.OkHttpUtils). */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder {
    public String url;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<String[]> fileNames = new ArrayList<>();
    public final List<File> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String fileName, File file) {
        fileNames.add(new String[]{name, fileName});
        files.add(file);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
