package app.resources;

import android.graphics.Color;

/**
 * Colour arithmetic on ARGB ints; alpha is kept.
 */
public class ColorUtil {

    /** Moves each channel toward white by {@code amount} (0..1). */
    public static int lighten(int color, float amount) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r += (int) ((255 - r) * amount);
        g += (int) ((255 - g) * amount);
        b += (int) ((255 - b) * amount);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    /** Moves each channel toward black by {@code amount} (0..1). */
    public static int darken(int color, float amount) {
        return scaleColor(color, 1f - amount);
    }

    /** Multiplies each channel by {@code scale} (0..1). */
    public static int scaleColor(int color, float scale) {
        int r = (int) (Color.red(color) * scale);
        int g = (int) (Color.green(color) * scale);
        int b = (int) (Color.blue(color) * scale);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    /** Perceived brightness 0..255 (ITU-R 601 weights). */
    public static int getBrightness(int color) {
        return (int) Math.sqrt(Color.red(color) * Color.red(color) * .299
                + Color.green(color) * Color.green(color) * .587
                + Color.blue(color) * Color.blue(color) * .114);
    }
}
