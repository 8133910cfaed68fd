/*
 * Represents a photo used as a keyboard background. It stores only the image location, a key
 * colour and a timestamp, plus an id. The remaining CustomThemeBackground getters return fixed
 * values, so every instance reports the same key style, shape, radius and colours apart from the
 * key colour. Instances are passed around as a Parcelable.
 */
package com.pelvitix.setting.db;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import app.theme.CustomThemeBackground;

/***
 * 自定义背景
 */
public class PhotoWallpaper implements Parcelable, CustomThemeBackground {
    /**
     * The id is not written to the parcel, so a copy rebuilt from a parcel has a null id.
     */
    private Long id;

    private String keyboardBgUrl;
    private int keyColor;
    private long timestamp;

    public PhotoWallpaper(Long id, String keyboardBgUrl, int keyColor, long timestamp) {
        this.id = id;
        this.keyboardBgUrl = keyboardBgUrl;
        this.keyColor = keyColor;
        this.timestamp = timestamp;
    }

    public PhotoWallpaper() {
    }

    @Override
    public String getKeyboardBgUrl() {
        return keyboardBgUrl;
    }

    public void setKeyboardBgUrl(String keyboardBgUrl) {
        this.keyboardBgUrl = keyboardBgUrl;
    }

    @Override
    public int getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(int keyColor) {
        this.keyColor = keyColor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Reads a String, an int and a long in the same order writeToParcel writes them; changing one
     * side without the other misreads the rest.
     */
    protected PhotoWallpaper(Parcel in) {
        this.keyboardBgUrl = in.readString();
        this.keyColor = in.readInt();
        this.timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyboardBgUrl);
        dest.writeInt(this.keyColor);
        dest.writeLong(this.timestamp);
    }

    public static final Parcelable.Creator<PhotoWallpaper> CREATOR = new Parcelable.Creator<PhotoWallpaper>() {
        @Override
        public PhotoWallpaper createFromParcel(Parcel source) {
            return new PhotoWallpaper(source);
        }

        @Override
        public PhotoWallpaper[] newArray(int size) {
            return new PhotoWallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both resource getters return null for every instance, so callers must handle a missing
     * button or swipe resource.
     */
    @Override
    public String getButtonResUrl() {
        return null;
    }

    @Override
    public String getSwipeResUrl() {
        return null;
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public int getFunctionKeyColor() {
        return 0;
    }

    @Override
    public int getKeyStyle() {
        return 0;
    }

    @Override
    public int getKeyPressedColor() {
        return Color.WHITE;
    }

    @Override
    public int getTextColor() {
        return 0xFFF0F0F0;
    }

    @Override
    public int getKeyAlpha() {
        return 0xFF;
    }

    @Override
    public int getKeyRadius() {
        return 10;
    }

    /**
     * This is a constant false here, unlike CustomTheme, where the flag is stored per instance.
     */
    @Override
    public boolean isBgFromColor() {
        return false;
    }

    @Override
    public int getShape() {
        return 0;
    }
}
