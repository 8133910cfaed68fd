/*
 * Holds process-wide static values for the rate package. Two byte arrays and a theme manager start
 * empty or null and stay public and writable by any caller. An integer code set and two alphabet
 * string tables are filled once when the class loads.
 */
package app.rate;

import app.theme.ThemeManager;

import java.util.HashSet;
import java.util.Set;

public class Constants {
    public static byte[] primaryBytes = {};
    public static byte[] secondaryBytes = {};
    public static ThemeManager themeManager = null;
    public static final Set<Integer> codeSet = new HashSet();
    public static final String[] fancyAlphabets;
    public static final String[] extraAlphabets;

    static {
        // Runs once when the class loads, so the final set and arrays are filled before any other
        // code can read them.
        codeSet.add(31);
        fancyAlphabets = new String[]{"ⓐⓑⓒⓓⓔⓕⓖⓗⓘⓙⓚⓛⓜⓝⓞⓟⓠⓡⓢⓣⓤⓥⓦⓧⓨⓩ", "", "", "", "\u249c\u249d\u249e\u249f\u24a0\u24a1\u24a2\u24a3\u24a4\u24a5\u24a6\u24a7\u24a8\u24a9\u24aa\u24ab\u24ac\u24ad\u24ae\u24af\u24b0\u24b1\u24b2\u24b3\u24b4\u24b5", "", "", "", "", "", "", "", "", "", "", "", "", "", "\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        extraAlphabets = new String[]{"", ""};
    }
}
