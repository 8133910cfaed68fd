/*
 * Links a recommend view to a RecommendLoader: the constructor registers itself with the view, and
 * loadPlugins forwards each list the loader delivers, possibly twice per call, to view.onLoaded.
 */
package com.pelvitix.setting.fragments.template;

import java.util.List;

public class RecommendPresenter implements RecommendContract.Presenter {

    private RecommendContract.RecommendView view;
    private RecommendSource model;

    public RecommendPresenter(RecommendContract.RecommendView view) {
        this.view = view;
        this.view.setPresenter(this);
        model = new RecommendLoader();
    }

    @Override
    public void loadPlugins(String pg) {
        model.load(pg, new RecommendSource.RecommendCallback() {
            @Override
            public void onLoaded(List<PluginItem> list) {
                view.onLoaded(list);
            }
        });
    }
}
