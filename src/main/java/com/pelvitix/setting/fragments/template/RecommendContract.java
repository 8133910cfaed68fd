/*
 * View and presenter pair: the presenter loads plugins for a type string, and the view receives
 * the resulting item list.
 */
package com.pelvitix.setting.fragments.template;

import app.presenter.PresenterAware;

import java.util.List;

public interface RecommendContract {
    interface RecommendView extends PresenterAware<Presenter> {
        void onLoaded(List<PluginItem> items);
    }

    interface Presenter {
        void loadPlugins(String type);
    }
}
