package com.android.inputmethod.keyboard.translate;

import java.io.Serializable;
import java.util.List;

/**
 * One translation: the translated pieces (trans, with their original text orig) and the detected
 * source languages. The free endpoint's reply is parsed straight into it; GoogleTranslator builds
 * it from TranslateResponse for the other endpoint.
 */
public class TranslateResult implements Serializable {

    private List<SentenceEntity> sentences;

    private LdResult ld_result;

    public List<SentenceEntity> getSentences() {
        return sentences;
    }

    public void setSentences(List<SentenceEntity> sentences) {
        this.sentences = sentences;
    }

    public LdResult getLd_result() {
        return ld_result;
    }

    public void setLd_result(LdResult ld_result) {
        this.ld_result = ld_result;
    }

    public static class SentenceEntity implements Serializable {
        private String trans;
        private String orig;

        public String getTrans() {
            return trans;
        }

        public void setTrans(String trans) {
            this.trans = trans;
        }

        public String getOrig() {
            return orig;
        }

        public void setOrig(String orig) {
            this.orig = orig;
        }
    }

    public static class LdResult implements Serializable {
        private List<String> srclangs;

        public List<String> getSrclangs() {
            return srclangs;
        }

        public void setSrclangs(List<String> srclangs) {
            this.srclangs = srclangs;
        }
    }
}
