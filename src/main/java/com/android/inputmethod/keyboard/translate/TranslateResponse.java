/*
 * The JSON shape of the non-free translation reply: data holds a list of sentences, each with
 * translated text and an orig value. GoogleTranslator.parseResponse reads it after parsing and
 * reshapes it into a TranslateResult.
 */
package com.android.inputmethod.keyboard.translate;

import com.ixlefen.network.beans.BeanBase;

import java.io.Serializable;
import java.util.List;

/**
* 翻译电文
*/

class TranslateResponse extends BeanBase implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1784748249514981424L;

    /**
     * May be null after parsing; parseResponse checks it and its sentences before use.
     */
    private ResponseData data;

    public ResponseData getData() {
        return this.data;
    }

    public void setData(final ResponseData data) {
        this.data = data;
    }

    /**
     * 翻译数据
     */
    static class ResponseData {

        private List<Sentence> sentences;

        List<Sentence> getSentences() {
            return sentences;
        }

        /**
         * trans and orig have no setters; they are filled when JSON is parsed into this type.
         */
        static class Sentence {

            private String trans;

            private String orig;

            String getTrans() {
                return this.trans;
            }

            public String getOrig() {
                return orig;
            }
        }

    }
}
