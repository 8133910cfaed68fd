/*
 * Defines a callback that receives package names in batches, with a flag marking the final batch,
 * plus an entry type that carries one name.
 */
package com.pelvitix.setting;

import android.text.TextUtils;

import java.util.List;

public interface PackageCallback {

    void onPackagesLoaded(List<PackageEntry> packages, boolean finish);

    class PackageEntry {

        public String packageName = null;

        public PackageEntry(String packageName) {
            super();
            this.packageName = new String(packageName);
        }

        /**
         * An entry equals another entry with the same name, or a CharSequence holding that name,
         * so a list can be searched with a plain string. hashCode uses the name's hash, so it
         * agrees with this.
         */
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (obj instanceof PackageEntry) {
                return TextUtils.equals(((PackageEntry) obj).packageName, packageName);
            } else if (obj instanceof CharSequence) {
                return TextUtils.equals((CharSequence) obj, packageName);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return packageName == null ? 0 : packageName.hashCode();
        }
    };
}
