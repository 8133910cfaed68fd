/*
 * Acts as a radio group over FrameLayout items found among its children, at any depth inside other
 * view groups. Each item gets a click listener that shows the ImageView children of the clicked
 * item, hides those of every other registered item, then reports the clicked view's id. All those
 * listeners share one list of registered items.
 */
package com.pelvitix.setting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyRadioGroup extends LinearLayout {

    private ArrayList<FrameLayout> radioButtons = new ArrayList<>();
    private OnCheckedChangeListener listener;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Every child added from XML or code passes through here, so items need no separate
     * registration. Children added later inside a nested group are not seen unless
     * registerChildren is called.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        registerView(child);
    }

    /**
     * A FrameLayout counts as one item, and its own children are not searched. A view added twice
     * is listed twice. Non-group views are ignored.
     */
    public void registerView(View view) {
        if (view instanceof FrameLayout) {
            radioButtons.add(((FrameLayout) view));
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (FrameLayout layout : radioButtons) {
                        if (v == layout) {
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i) instanceof ImageView) {
                                    layout.getChildAt(i).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i) instanceof ImageView) {
                                    layout.getChildAt(i).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        // getId gives View.NO_ID for an item without an id.
                        listener.onCheckedChanged(v.getId());
                    }
                }
            });
        } else if (view instanceof ViewGroup) {
            registerChildren((ViewGroup) view);
        }
    }

    public void registerChildren(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            registerView(viewGroup.getChildAt(i));
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int checkedId);
    }
}
