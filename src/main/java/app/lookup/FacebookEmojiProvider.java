package app.lookup;

import android.content.Context;
import android.content.pm.PackageManager;

/** Provider that renders icons using the resources available from the Facebook app */
public class FacebookEmojiProvider extends PackageLookup{

    private static final String sizeSuffix = "_32";

    public FacebookEmojiProvider(Context context) throws PackageManager.NameNotFoundException {
        super(context, "com.facebook.katana");
    }

    /**
     * Builds a drawable name from the code and a fixed size suffix. Example: code "x" gives
     * "emoji_x_32".
     */
    @Override
    protected String lookup(String code) {
        return String.format("emoji_%s"+sizeSuffix, code);
    }

    public static final String[] suffixes = {
            ".sofe",
            ".fe"
    };

}
