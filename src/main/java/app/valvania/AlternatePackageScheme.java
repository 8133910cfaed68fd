/*
 * Naming scheme that ThemeEnvironment installs as SCHEMES[1], giving its skin, emoji and sticker
 * package prefixes.
 */
package app.valvania;

public class AlternatePackageScheme extends ThemeEnvironment {

    @Override
    public String getSkinPrefix() {
        return "com.skin.coplus.";
    }

    @Override
    public String getEmojiPrefix() {
        return "com.ixlefen.pluginkb.";
    }

    @Override
    public String getStickerPrefix() {
        return "com.gif.keyboardplus.";
    }

}
