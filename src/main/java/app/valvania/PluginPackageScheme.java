package app.valvania;

/**
 * There are 3 types of packages:
 * <li>skin/theme</li>
 * <li>emoji style</li>
 * <li>sticker</li>
 *
 * The package name format determines what type it is.
 *
 */
public class PluginPackageScheme extends ThemeEnvironment {
    @Override
    public String getSkinPrefix() {
        // Each prefix lies under getBasePackage and ends with a dot, so an id equal to a prefix
        // without its dot does not match.
        return "com.fenvilin.keyboard.plugin.theme.";
    }

    @Override
    public String getEmojiPrefix() {
        return "com.fenvilin.keyboard.plugin.emojistyle.";
    }

    @Override
    public String getStickerPrefix() {
        return "com.fenvilin.keyboard.plugin.sticker.";
    }



}
