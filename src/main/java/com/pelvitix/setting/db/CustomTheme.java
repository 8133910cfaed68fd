/*
 * Holds one keyboard theme's settings as mutable fields and exposes them through the two theme
 * interfaces it implements and through plain getters and setters. Besides the field-named
 * accessors, a second set of accessors near the end reads and writes the same fields under other
 * names, so a value set through either set is seen by both. Instances are passed around as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order and with the same types; otherwise every field after the first mismatch reads the wrong
 * bytes.
 */
package com.pelvitix.setting.db;

import android.os.Parcel;
import android.os.Parcelable;
import app.theme.CustomThemeBackground;
import app.theme2.ThemePreview;

/**
 * There is no equals or hashCode override, so two themes with equal fields are still different
 * objects to sets and maps.
 */
public class CustomTheme implements Parcelable, CustomThemeBackground, ThemePreview {
    private int     backgroundColor;
    private int     keyColor;
    private int     keyPressedColor;
    private int     functionKeyColor;
    private int     textColor;
    private int     keyAlpha;
    private int     keyRadius;
    private boolean keyboardBgFromColor;
    private String  keyboardBgUrl;
    private String  keyboardBgPath;
    private String  keyboardBgName;
    private String  settingName;
    private int     keyStyle;
    private int     shape;
    private String  fontSettingName;
    private String  buttonResUrl;
    private String  swipeResUrl;
    private String  keySound;
    private int     themeId;

    private boolean showPreview;
    private String  previewUrl;
    private String  backgroundUrl;

    /**
     * Unlike the other numeric fields, the id is boxed so that a theme can exist without one; it
     * stays null after the no-argument constructor.
     */
    private Long id;
    private boolean enabled;

    /**
     * Leaves every int at 0, every boolean false, and every String and the id null; callers fill
     * fields through setters.
     */
    public CustomTheme() {
    }

    /**
     * Takes id first and keyStyle before shape, which is not the parcel layout. Adding a field
     * therefore means updating this list, the Parcel constructor and writeToParcel separately.
     */
    public CustomTheme(Long id, int backgroundColor, int keyColor, int keyPressedColor, int functionKeyColor,
                       int textColor, int keyAlpha, int keyRadius, int keyStyle, int shape,
                       boolean keyboardBgFromColor, String keyboardBgUrl,
                       String keyboardBgPath, String keyboardBgName,
                       String settingName, String fontSettingName,
                       String buttonResUrl, String swipeResUrl,
                       int themeId, String keySound, String backgroundUrl,
                       String previewUrl, boolean showPreview, boolean enabled) {
        this.id = id;
        this.backgroundColor = backgroundColor;
        this.keyColor = keyColor;
        this.keyPressedColor = keyPressedColor;
        this.functionKeyColor = functionKeyColor;
        this.textColor = textColor;
        this.keyAlpha = keyAlpha;
        this.keyRadius = keyRadius;
        this.keyStyle = keyStyle;
        this.shape = shape;
        this.keyboardBgFromColor = keyboardBgFromColor;
        this.keyboardBgUrl = keyboardBgUrl;
        this.keyboardBgPath = keyboardBgPath;
        this.keyboardBgName = keyboardBgName;
        this.settingName = settingName;
        this.fontSettingName = fontSettingName;
        this.buttonResUrl = buttonResUrl;
        this.swipeResUrl = swipeResUrl;
        this.themeId = themeId;
        this.keySound = keySound;
        this.backgroundUrl = backgroundUrl;
        this.previewUrl = previewUrl;
        this.showPreview = showPreview;
        this.enabled = enabled;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(int keyColor) {
        this.keyColor = keyColor;
    }

    @Override
    public int getKeyPressedColor() {
        return keyPressedColor;
    }

    public void setKeyPressedColor(int keyPressedColor) {
        this.keyPressedColor = keyPressedColor;
    }

    @Override
    public int getFunctionKeyColor() {
        return functionKeyColor;
    }

    public void setFunctionKeyColor(int functionKeyColor) {
        this.functionKeyColor = functionKeyColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getKeyAlpha() {
        return keyAlpha;
    }

    public void setKeyAlpha(int keyAlpha) {
        this.keyAlpha = keyAlpha;
    }

    @Override
    public int getKeyRadius() {
        return keyRadius;
    }

    public void setKeyRadius(int keyRadius) {
        this.keyRadius = keyRadius;
    }

    /**
     * Reads the same field as isKeyboardBgFromColor below, so the two methods always agree.
     */
    @Override
    public boolean isBgFromColor() {
        return keyboardBgFromColor;
    }

    public void setKeyboardBgFromColor(boolean keyboardBgFromColor) {
        this.keyboardBgFromColor = keyboardBgFromColor;
    }

    @Override
    public String getKeyboardBgUrl() {
        return keyboardBgUrl;
    }

    public void setKeyboardBgUrl(String keyboardBgUrl) {
        this.keyboardBgUrl = keyboardBgUrl;
    }

    public boolean isKeyboardBgFromColor() {
        return keyboardBgFromColor;
    }

    public String getKeyboardBgPath() {
        return keyboardBgPath;
    }

    public void setKeyboardBgPath(String keyboardBgPath) {
        this.keyboardBgPath = keyboardBgPath;
    }

    public String getKeyboardBgName() {
        return keyboardBgName;
    }

    public void setKeyboardBgName(String keyboardBgName) {
        this.keyboardBgName = keyboardBgName;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    @Override
    public String getButtonResUrl() {
        return buttonResUrl;
    }

    public void setButtonResUrl(String buttonResUrl) {
        this.buttonResUrl = buttonResUrl;
    }

    @Override
    public String getSwipeResUrl() {
        return swipeResUrl;
    }

    public void setSwipeResUrl(String swipeResUrl) {
        this.swipeResUrl = swipeResUrl;
    }

    /**
     * Rebuilds a theme from a parcel by reading values positionally in the order writeToParcel
     * wrote them. Moving any line here without moving the matching write shifts every later field.
     */
    protected CustomTheme(Parcel in) {
        this.backgroundColor = in.readInt();
        this.keyColor = in.readInt();
        this.keyPressedColor = in.readInt();
        this.functionKeyColor = in.readInt();
        this.textColor = in.readInt();
        this.keyAlpha = in.readInt();
        this.keyRadius = in.readInt();
        // Any non-zero byte counts as true here, while showPreview and enabled below test for
        // exactly 1. writeToParcel only ever writes 0 or 1, so both tests agree on its output.
        this.keyboardBgFromColor = in.readByte() != 0;
        this.keyboardBgUrl = in.readString();
        this.keyboardBgPath = in.readString();
        this.keyboardBgName = in.readString();
        this.settingName = in.readString();
        // shape is read before keyStyle, matching the write order rather than the field
        // declaration order.
        this.shape = in.readInt();
        this.keyStyle = in.readInt();
        this.fontSettingName = in.readString();
        this.buttonResUrl = in.readString();
        this.swipeResUrl = in.readString();
        this.keySound = in.readString();
        this.themeId = in.readInt();
        // readValue returns null when the theme was parcelled without an id.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.showPreview = in.readByte() == 1;
        this.backgroundUrl = in.readString();
        this.previewUrl = in.readString();
        this.enabled = in.readByte() == 1;

    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them. For example, a theme
     * with keyboardBgFromColor true and enabled false writes byte 1 right after keyRadius and byte
     * 0 as the very last value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.keyColor);
        dest.writeInt(this.keyPressedColor);
        dest.writeInt(this.functionKeyColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.keyAlpha);
        dest.writeInt(this.keyRadius);
        dest.writeByte((byte) (this.keyboardBgFromColor ? 1 : 0));
        dest.writeString(this.keyboardBgUrl);
        dest.writeString(this.keyboardBgPath);
        dest.writeString(this.keyboardBgName);
        dest.writeString(this.settingName);
        dest.writeInt(this.shape);
        dest.writeInt(this.keyStyle);
        dest.writeString(this.fontSettingName);
        dest.writeString(this.buttonResUrl);
        dest.writeString(this.swipeResUrl);
        dest.writeString(this.keySound);
        dest.writeInt(this.themeId);
        // id may be null; writeValue records null and readValue returns it.
        dest.writeValue(this.id);
        dest.writeByte((byte) (this.showPreview ? 1 : 0));
        dest.writeString(this.backgroundUrl);
        dest.writeString(this.previewUrl);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    /**
     * Android's Parcel code looks up this static field by the name CREATOR to rebuild CustomTheme
     * objects, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<CustomTheme> CREATOR = new Parcelable.Creator<CustomTheme>() {
        @Override
        public CustomTheme createFromParcel(Parcel source) {
            return new CustomTheme(source);
        }

        @Override
        public CustomTheme[] newArray(int size) {
            // Returns an array whose slots are all null.
            return new CustomTheme[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors; every value written is a primitive, a
        // String or a boxed Long.
        return 0;
    }

    @Override
    public int getKeyStyle() {
        return keyStyle;
    }

    public void setKeyStyle(int keyStyle) {
        this.keyStyle = keyStyle;
    }

    @Override
    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public String getFontSettingName() {
        return fontSettingName;
    }

    public void setFontSettingName(String fontSettingName) {
        this.fontSettingName = fontSettingName;
    }

    public String getKeySound() {
        return keySound;
    }

    public void setKeySound(String keySound) {
        this.keySound = keySound;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    @Override
    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Names the DIY screens and CustomThemeManager use for the same columns (see CustomThemeDao):
    // button opacity is KEY_OPACITY, font colour FONT_COLOR, swipe colour SWIPE_COLOR, key border
    // colour KEY_COLOR, built-in KEYBOARD_BG_FROM_COLOR, preview (screenshot/image) path
    // CUSTOM_PREVIEW_KB_PATH, background path CUSTOM_KB_BG_PATH, original background path
    // CUSTOM_KB_BG_ORIGIN_PATH, theme key SETTING_NAME, DIY/upload id THEME_ID, white icon (mine)
    // MINE, hide symbols (downloaded) DOWNLOAD.

    public int getButtonOpacity() {
        // Button opacity is stored in keyColor, so setButtonOpacity(128) also makes getKeyColor()
        // return 128.
        return keyColor;
    }

    public void setButtonOpacity(int buttonOpacity) {
        this.keyColor = buttonOpacity;
    }

    /**
     * Font colour shares keyPressedColor, so setting either one replaces the value read through
     * the other.
     */
    public int getFontColor() {
        return keyPressedColor;
    }

    public void setFontColor(int fontColor) {
        this.keyPressedColor = fontColor;
    }

    /**
     * Swipe colour shares textColor with getTextColor and setTextColor.
     */
    public int getSwipeColor() {
        return textColor;
    }

    public void setSwipeColor(int swipeColor) {
        this.textColor = swipeColor;
    }

    /**
     * Writes functionKeyColor; the value is read back through getFunctionKeyColor.
     */
    public void setKeyBorderColor(int keyBorderColor) {
        this.functionKeyColor = keyBorderColor;
    }

    /**
     * Same storage as setKeyboardBgFromColor, so it also changes what isBgFromColor and
     * isKeyboardBgFromColor return.
     */
    public void setBuiltIn(boolean builtIn) {
        this.keyboardBgFromColor = builtIn;
    }

    /**
     * getPreviewPath, getImageUrl and getScreenShotPath all return keyboardBgName. A call to
     * setPreviewPath therefore changes all three, as well as getKeyboardBgName.
     */
    public String getPreviewPath() {
        return keyboardBgName;
    }

    public void setPreviewPath(String previewPath) {
        this.keyboardBgName = previewPath;
    }

    public String getImageUrl() {
        return keyboardBgName;
    }

    public String getScreenShotPath() {
        return keyboardBgName;
    }

    /**
     * The background path lives in keyboardBgUrl and is also returned by getKeyboardBgUrl.
     */
    public String getBackgroundPath() {
        return keyboardBgUrl;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.keyboardBgUrl = backgroundPath;
    }

    /**
     * Writes keyboardBgPath, the field getKeyboardBgPath returns.
     */
    public void setOriginalBackgroundPath(String originalBackgroundPath) {
        this.keyboardBgPath = originalBackgroundPath;
    }

    /**
     * The theme key and settingName are one field.
     */
    public String getThemeKey() {
        return settingName;
    }

    public void setThemeKey(String themeKey) {
        this.settingName = themeKey;
    }

    /**
     * setDiyThemeId and setUploadId both write themeId, so whichever runs last decides what
     * getThemeId and getUploadId return.
     */
    public void setDiyThemeId(int diyThemeId) {
        this.themeId = diyThemeId;
    }

    public int getUploadId() {
        return themeId;
    }

    public void setUploadId(int uploadId) {
        this.themeId = uploadId;
    }

    /**
     * Stored in showPreview, so it also changes isShowPreview.
     */
    public void setUseWhiteIcon(boolean useWhiteIcon) {
        this.showPreview = useWhiteIcon;
    }

    /**
     * setHideSymbols and setDownloaded both write enabled. Calling setHideSymbols(true) and then
     * setDownloaded(false) leaves isEnabled() false.
     */
    public void setHideSymbols(boolean hideSymbols) {
        this.enabled = hideSymbols;
    }

    public void setDownloaded(boolean downloaded) {
        this.enabled = downloaded;
    }
}
