/*
 * Builds a GET request for one of two translation endpoints, runs it synchronously on the app's
 * shared HTTP client, and parses the JSON reply into a TranslateResult. The free-API reply is
 * mapped directly. The other reply is read as a TranslateResponse and reshaped into one sentence
 * holding all the translated pieces, plus a source-language list. The base URL comes from a shared
 * preference if one is set, otherwise from setBaseUrl, otherwise from a built-in host for each
 * endpoint.
 */
package com.android.inputmethod.keyboard.translate;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.ime.AppSingletons;
import app.log.DebugLog;
import json.JsonException;

import com.app.application.MainApp;
import com.ixlefen.network.JsonMapper;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoogleTranslator {

    /**
     * Setting: when set, both endpoints are asked at this base URL instead of Google's hosts.
     */
    private static String baseUrl;

    /** The preference that, when set, gives the base URL (e.g. the translation stand-in's). */
    public static final String PREF_BASE_URL = "translate_service_base_url";

    /**
     * The value set here is used only as the default when the preference is missing.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * 翻译请求
     */
    public TranslateResult translate(final String from, final String to, final String body, final boolean isFreeApi) throws IOException {
        DebugLog.verbose("body q:" + body + "  sl:" + from + "   tl" + to);
        String url = buildRequestUrl(from, to, body, isFreeApi);
        Request request = new Request.Builder().url(url).build();
        Response response = AppSingletons.getHttpClient().newCall(request).execute();
        TranslateResult translateResult = null;
        // Returns null on a non-success status. It also returns null when parsing fails on either path.
        boolean successful = response.isSuccessful();
        if (successful) {
            // string() reads the whole body into memory and closes it, so only the failure path
            // closes the response explicitly.
            String responseBody = response.body().string();
            DebugLog.verbose("body:" + responseBody);
            try {
                if (isFreeApi) {
                    // A JsonException is logged and leaves translateResult as null.
                    translateResult = JsonMapper.getInstance().fromJson(responseBody, TranslateResult.class);
                } else {
                    translateResult = parseResponse(from, body, responseBody);
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
            return translateResult;
        }
        response.close();
        return null;
    }

    /**
     * Returns an empty TranslateResult when data or sentences are missing, and null when the JSON
     * cannot be parsed. For example, pieces "Hello " and "world" become one sentence with trans
     * "Hello world" and orig set to the request text.
     */
    private TranslateResult parseResponse(String from, String body, String responseBody){
        TranslateResult translateResult = new TranslateResult();
        try {
            TranslateResponse translateResponse = JsonMapper.getInstance().fromJson(responseBody, TranslateResponse.class);
            if(translateResponse == null || translateResponse.getData() == null || translateResponse.getData().getSentences() == null) {
                return translateResult;
            }
            StringBuilder sb = new StringBuilder();
            for (TranslateResponse.ResponseData.Sentence sentence : translateResponse.getData().getSentences()) {
                sb.append(sentence.getTrans());
            }
            TranslateResult.SentenceEntity sentenceEntity = new TranslateResult.SentenceEntity();
            sentenceEntity.setTrans(sb.toString());
            sentenceEntity.setOrig(body);
            List<TranslateResult.SentenceEntity> trans_result = new ArrayList<>();
            trans_result.add(sentenceEntity);
            translateResult.setSentences(trans_result);

            TranslateResult.LdResult ld_result = new TranslateResult.LdResult();
            List<String> srcLang = new ArrayList<>();
            // The language list gets the first sentence's orig value, or from when there are no
            // sentences or that value is empty.
            if (translateResponse.getData().getSentences().isEmpty() || TextUtils.isEmpty(translateResponse.getData().getSentences().get(0).getOrig())) {
                srcLang.add(from);
            } else {
                srcLang.add(translateResponse.getData().getSentences().get(0).getOrig());
            }
            ld_result.setSrclangs(srcLang);
            translateResult.setLd_result(ld_result);
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
        return translateResult;
    }

    private String buildRequestUrl(final String from, final String to, final String body, final boolean isFreeApi) {
        StringBuilder url = new StringBuilder();
        String query = encodeQuery(body);
        // The static baseUrl is passed as the preference's default, so the stored preference wins
        // over it.
        String base = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext()).getString(PREF_BASE_URL, baseUrl);
        if (isFreeApi) {
            url.append(base != null ? base : "https://translate.google.cn").append("/translate_a/single?client=ak&dt=t&dt=ld&dj=1&tl=").append(to).append("&hl=en&ie=UTF-8&oe=UTF-8&q=").append(query).append("&sl=").append(from);
        } else {
            // The target is always sent; the source is sent only when from is not "auto".
            url.append(base != null ? base : "https://translation.googleapis.com").append("/language/translate/v2?key=").append("&q=").append(query).append("&target=").append(to);
            if (!TextUtils.equals(from, "auto")) {
                url.append("&source=").append(from);
            }
        }

        return url.toString();
    }

    // 对查询文本做URL编码，避免特殊字符破坏请求参数
    private static String encodeQuery(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
