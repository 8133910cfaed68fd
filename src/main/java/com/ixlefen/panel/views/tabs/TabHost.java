package com.ixlefen.panel.views.tabs;

import android.view.View;
import android.view.ViewGroup;

/**
 * Parent side of the tab contract. FaceView both implements it and forwards most calls to its own
 * host.
 */
public interface TabHost {
    ViewGroup getContentView();

    int getContentHeight();

    void onPanelOpen();

    void onPanelClose();

    void onPanelResume();

    void onPanelPause();

    void onScrollChanged(int xOffset, int yOffset);


    void requestSwitch();

    void filter(String keyword);

    void onTextChanged(String text);

    /** The panel's delete key went down: delete once. */
    void onDeletePressed();

    /** The panel's delete key is held: delete again. */
    void onDeleteRepeat();

    /** The panel's delete key was released. */
    void onDeleteReleased();

    /**
     * 设置面板头部区域
     *
     * @param view 头部视图
     */
    void setHeaderView(View view);

    /**
     * tabSource tells the host where the request came from. With source 0, the selection is not
     * saved as the default.
     */
    void selectTab(int tab, int tabSource);

    void updateLoadingState();
}
