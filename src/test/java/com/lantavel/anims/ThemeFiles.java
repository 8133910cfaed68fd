/*
 * Swaps the wrapped context's Resources for one that maps raw resource names to generated ids.
 * getIdentifier checks the classpath for a matching JSON file and gives each new name the next id
 * after BASE_ID in first-lookup order. openRawResource turns such an id back into a classpath
 * stream, and any other lookup goes to the real resources. An id opens only if its name was looked
 * up earlier on the same instance.
 */
package com.lantavel.anims;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A theme context whose raw resources are the animation files under /anims14 in the test
 * resources, found by name as a theme package's would be.
 */
class ThemeFiles extends ContextWrapper {
    /**
     * Ids count up from this base, one per distinct name; ids outside BASE_ID to BASE_ID +
     * names.size() - 1 go to the real resources.
     */
    private static final int BASE_ID = 0x7f3e0000;
    /**
     * A name's index in this list is its id offset; names are only ever appended, so ids handed
     * out earlier stay valid.
     */
    private final List<String> names = new ArrayList<>();
    private final Resources resources;

    /**
     * The deprecated three-argument Resources constructor shares the base context's assets,
     * display metrics and configuration.
     */
    @SuppressWarnings("deprecation")
    ThemeFiles(Context base) {
        super(base);
        final Resources r = base.getResources();
        resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                if ("raw".equals(defType) && ThemeFiles.class.getResource("/anims14/" + name + ".json") != null) {
                    // A repeated lookup reuses the first index, so a name always gets the same id:
                    // the first name gets BASE_ID, the second BASE_ID + 1.
                    if (!names.contains(name)) names.add(name);
                    return BASE_ID + names.indexOf(name);
                }
                return super.getIdentifier(name, defType, defPackage);
            }

            @Override
            public InputStream openRawResource(int id) {
                // Checking both bounds keeps unrelated ids, whether below the base or past the
                // last name, on the real resources.
                if (id >= BASE_ID && id - BASE_ID < names.size()) {
                    return ThemeFiles.class.getResourceAsStream("/anims14/" + names.get(id - BASE_ID) + ".json");
                }
                return super.openRawResource(id);
            }
        };
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}
