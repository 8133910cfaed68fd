/*
 * Supplies emoji drawables from another installed package by turning a code into a resource name.
 * The constructor probes the package context once to pick one of two name patterns, and lookup
 * fills the chosen pattern with the code.
 */
package app.lookup;

import android.content.Context;
import android.content.pm.PackageManager;

import app.resources.PrefUtils;

/** Provider that renders icons using the resources available from the Messenger app */
public class MessengerEmojiProvider extends PackageLookup {

    String resourceFormat = "emoji_%s_64";

    public MessengerEmojiProvider(Context context) throws PackageManager.NameNotFoundException {
        super(context, "com.facebook.orca");
        resourceFormat = resolveFormat(packageContext);
    }

    /**
     * Returns the prefixed pattern when the probe name resolves to id 0, and the plain pattern
     * otherwise.
     */
    public static String resolveFormat(Context context) {
        String probeName = String.format("emoji_%s_64", "1f601");
        int drawableId = PrefUtils.getIdentifier2(context, probeName, "drawable");
        if (drawableId == 0) {
            return "messenger_emoji_%s_64";
        } else {
            return "emoji_%s_64";
        }
    }

    @Override
    protected String lookup(String code) {
        return String.format(resourceFormat, code);
    }

    public static final String[] suffixes = {
            ".sonfe",
            ".nfe"
    };

}
