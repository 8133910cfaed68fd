/*
 * Stand-in for the Baidu OCR SDK's error type (closed SDK, not served).
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {

    public static class ErrorCode {
        public static final int LOAD_JNI_LIBRARY_ERROR = 283506;
    }

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
