/*
 * Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.OCR (closed SDK, not served). It holds the
 * access token the app reads. The real SDK gets the token by checking the licence file bound to
 * the app's signature; this stand-in has no key and no licence, so the check never passes:
 * initAccessToken always reports an OCRError.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {

    private static OCR instance;

    private AccessToken accessToken;
    private boolean autoCacheToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void release() {
        accessToken = null;
    }

    public void setAutoCacheToken(boolean autoCacheToken) {
        this.autoCacheToken = autoCacheToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Licence-file authorisation. No licence is shipped with the stand-in, so this fails.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError(OCRError.ErrorCode.LOAD_JNI_LIBRARY_ERROR, "no licence"));
    }
}
