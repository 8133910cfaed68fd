/*
 * A plain holder for a settings row: its context, fragment, icon, name and a free tag.
 */
package com.pelvitix.setting;

import android.content.Context;
import android.widget.ImageView;

import com.pelvitix.setting.fragments.template.PlusFragment;

public class SettingItem {
    public Context context;
    public PlusFragment fragment;

    public Object tag;

    public ImageView icon;
    public int imageResId;
    public String settingName;
}
