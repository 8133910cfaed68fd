package app.theme;

/**
 * A keyboard background the user made: a DIY custom theme or a photo wallpaper. ThemeManager
 * draws the keyboard from it (background image or colour, key colours, text colour and the
 * optional downloaded button pack).
 */
public interface CustomThemeBackground {
    /** Local path of the background image. */
    String getKeyboardBgUrl();

    int getKeyColor();

    String getButtonResUrl();

    String getSwipeResUrl();

    int getBackgroundColor();

    int getFunctionKeyColor();

    int getKeyStyle();

    int getKeyPressedColor();

    /** 0 keeps the theme's text colours. */
    int getTextColor();

    int getKeyAlpha();

    int getKeyRadius();

    /** True when the background is the plain colour getBackgroundColor instead of an image. */
    boolean isBgFromColor();

    int getShape();
}
