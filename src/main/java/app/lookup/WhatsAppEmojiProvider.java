package app.lookup;

import android.content.Context;
import android.content.pm.PackageManager;

/** Provider that renders icons using the resources available from the WhatsApp app */
public class WhatsAppEmojiProvider extends PackageLookup {

    public WhatsAppEmojiProvider(Context context) throws PackageManager.NameNotFoundException {
        super(context, "com.whatsapp");
    }

    /**
     * Builds a drawable name from the code. Example: code "1f601" gives "emoji_1f601".
     */
    @Override
    protected String lookup(String code) {
        return String.format("emoji_%s", code);
    }
}
