/*
 * Scheme installed as SCHEMES[0], so getDefault returns these prefixes, e.g. to
 * InstalledEmojiPack.getDefaultPrefix.
 */
package app.valvania;

public class DefaultPackageScheme extends ThemeEnvironment {

    @Override
    public String getSkinPrefix() {
        return "com.plus.kb.skin.";
    }

    @Override
    public String getEmojiPrefix() {
        return "com.plugin.emojitype.";
    }

    @Override
    public String getStickerPrefix() {
        return "com.kb.plus.sticker.";
    }



}
