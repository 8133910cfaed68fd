/*
 * Serializable data holder for a versioned list of plugin entries and one base URL string. Each
 * entry carries names, media URLs, flags and int version numbers. Both classes are plain
 * getter/setter beans with no checks, so any field may be null or zero until it is set.
 */
package com.pelvitix.setting.fragments.template;

import com.UnProguard;

import java.io.Serializable;
import java.util.List;

public class PluginConfig implements UnProguard, Serializable {
    /**
     * Kept fixed so instances serialized by one build still deserialize in another; changing it
     * makes stored instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8849682945792786214L;
    private int ver;
    private String urlBase;
    /**
     * Null until setList is called. getList hands out this same list, so a caller that changes it
     * changes the config.
     */
    private List<PluginEntry> list;

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getUrlBase() {
        return urlBase;
    }

    public void setUrlBase(String urlBase) {
        this.urlBase = urlBase;
    }

    public List<PluginEntry> getList() {
        return list;
    }

    public void setList(List<PluginEntry> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Debug text only; the label reads PlusBean, and the list prints through each
        // PluginEntry's toString.
        return "PlusBean{" +
                "ver=" + ver +
                ", urlBase='" + urlBase + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Static nested class, so an entry serializes on its own without an enclosing PluginConfig.
     * Versions are stored as ints, but nothing here compares them.
     */
    public static class PluginEntry implements UnProguard, Serializable {

        /**
         * Separate from the outer class's id; the same compatibility rule applies.
         */
        private static final long serialVersionUID = 6522988825509103059L;
        private String pn;
        private String name;
        private String imgurl;
        private boolean ad;
        private int verCode;
        private int minMainVer;
        private boolean prompt;
        private String iconurl;
        private boolean push;
        private String mp4url;
        private String gifurl2;
        /**
         * Stays 0.0 unless setOffsetBase is called.
         */
        private float offsetBase;
        /**
         * Null until set, and returned as the same list rather than a copy.
         */
        private List<String> bgImageUrlList;

        public List<String> getBgImageUrlList() {
            return bgImageUrlList;
        }

        public void setBgImageUrlList(List<String> bgImageUrlList) {
            this.bgImageUrlList = bgImageUrlList;
        }

        public float getOffsetBase() {
            return offsetBase;
        }

        public void setOffsetBase(float offsetBase) {
            this.offsetBase = offsetBase;
        }

        public String getPn() {
            return pn;
        }

        public void setPn(String pn) {
            this.pn = pn;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public int getVerCode() {
            return verCode;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

        public int getMinMainVer() {
            return minMainVer;
        }

        public void setMinMainVer(int minMainVer) {
            this.minMainVer = minMainVer;
        }

        /**
         * Boolean getter named getAd, while prompt and push use getters with the is prefix.
         */
        public boolean getAd() {
            return ad;
        }

        public void setAd(boolean ad) {
            this.ad = ad;
        }

        public boolean isPrompt() {
            return prompt;
        }

        public void setPrompt(boolean prompt) {
            this.prompt = prompt;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public boolean isPush() {
            return push;
        }

        public void setPush(boolean push) {
            this.push = push;
        }

        public String getMp4url() {
            return mp4url;
        }

        public void setMp4url(String mp4url) {
            this.mp4url = mp4url;
        }

        public String getGifurl2() {
            return gifurl2;
        }

        public void setGifurl2(String gifurl2) {
            this.gifurl2 = gifurl2;
        }

        @Override
        public String toString() {
            // Leaves out mp4url, offsetBase and bgImageUrlList, so two entries that print the same
            // text may still differ in those fields.
            return "ListEntity{" +
                    "pn='" + pn + '\'' +
                    ", name='" + name + '\'' +
                    ", imgurl='" + imgurl + '\'' +
                    ", ad=" + ad +
                    ", verCode=" + verCode +
                    ", minMainVer=" + minMainVer +
                    ", prompt=" + prompt +
                    ", iconurl='" + iconurl + '\'' +
                    ", push=" + push +
                    ", gifurl2=" + gifurl2 +
                    '}';
        }
    }
}
