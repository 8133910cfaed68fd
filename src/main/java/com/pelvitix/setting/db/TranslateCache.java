/*
 * Plain holder for one cached translation row, filled with every column through its constructor
 * and read back through getters. The id is boxed, so it can be null for a row not stored yet. The
 * strings are kept as given, with no checks.
 */
package com.pelvitix.setting.db;

/**
 * One cached translation, stored by TranslateCacheDao in TRANSLATE_CACHE: source language,
 * target language, original text and its translation.
 */
public class TranslateCache {

    private Long id;
    private String srcLang;
    /**
     * Target language; ThemeDatabase matches it exactly, together with the source language and
     * original text, to find a cached entry.
     */
    private String tl;
    private String orig;
    private String trans;

    public TranslateCache(Long id, String srcLang, String tl, String orig, String trans) {
        this.id = id;
        this.srcLang = srcLang;
        this.tl = tl;
        this.orig = orig;
        this.trans = trans;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getTl() {
        return tl;
    }

    public void setTl(String tl) {
        this.tl = tl;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }
}
