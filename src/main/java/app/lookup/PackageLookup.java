/*
 * Base for emoji packs read from an installed package named in the constructor; isIconSame always
 * reports true.
 */
package app.lookup;

import android.content.Context;
import android.content.pm.PackageManager;

import app.emoji.grid.InstalledEmojiPack;

public abstract class PackageLookup extends InstalledEmojiPack {
    public PackageLookup(Context ctx, String pkgName) throws PackageManager.NameNotFoundException {
        super(ctx, pkgName);
    }

    @Override
    public boolean isIconSame(Context context) {
        return true;
    }
}
