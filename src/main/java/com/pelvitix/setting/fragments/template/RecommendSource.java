/*
 * Loads plugin items for a source string and hands the list to a callback.
 */
package com.pelvitix.setting.fragments.template;

import java.util.List;

public interface RecommendSource {
    void load(String source, RecommendCallback callback);

    interface RecommendCallback {
        void onLoaded(List<PluginItem> items);
    }
}
