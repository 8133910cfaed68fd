/*
 * A deprecated theme-editor page for picking a font colour and a typeface. The colour view
 * forwards each chosen colour to the hosting CustomThemeSettingActivity. A FontListLoader delivers
 * fonts asynchronously into a list shared with a five-column RecyclerView adapter. Picking a font
 * saves its setting name to preferences, moves the single select flag to the chosen item, and
 * tells the activity. The loader is recycled when the view is rebuilt and when the fragment is
 * destroyed.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.PrefUtils;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomThemeSettingActivity;
import com.pelvitix.setting.fragments.font.FontItem;
import com.pelvitix.setting.fragments.font.FontListLoader;
import com.pelvitix.setting.views.ColorSelectView;

import java.util.LinkedList;
import java.util.List;

@Deprecated
public class FontFragment extends Fragment implements FontAdapter.FontSelectListener,
        FontListLoader.FontsLoadedListener {

    private int fontColor;
    private List<FontItem> fontList;
    private FontAdapter fontAdapter;
    private FontListLoader fontLoader;

    public static FontFragment newInstance(int fontColor) {
        Bundle args = new Bundle();
        FontFragment fragment = new FontFragment();
        args.putInt("font_color", fontColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is opaque white when no colour argument was given.
        fontColor = getArguments().getInt("font_color", Color.parseColor("#FFFFFFFF"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font, container, false);
        ColorSelectView colorSelectView = (ColorSelectView) rootView.findViewById(R.id.font_color_select);
        colorSelectView.setColor(fontColor);
        colorSelectView.setOnSelectColorLister(new ColorSelectView.OnSelectColorListener() {
            @Override
            public void onColorSelected(int color) {
                ((CustomThemeSettingActivity) getActivity()).setFontColor(color);
            }
        });

        // 加载字体列表
        fontList = new LinkedList<>();

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.font_rv);
        // 禁用嵌套滚动
        rv.setNestedScrollingEnabled(false);
        // Nested scrolling is off, so the grid does not scroll inside its parent.
        // GridLayoutManagerPlus sizes the list to hold every row.
        rv.setLayoutManager(new GridLayoutManagerPlus(getActivity(), 5));

        fontAdapter = new FontAdapter(fontList);
        fontAdapter.setListener(this);

        rv.setAdapter(fontAdapter);

        // onCreateView can run again for the same fragment, so any earlier loader is recycled
        // before a new one is created, which avoids two loaders writing into fontList.
        if (fontLoader != null) {
            fontLoader.recycle();
        }
        // The loader is given this fragment as its callback; the list is filled later, in
        // onFontsLoaded.
        fontLoader = new FontListLoader(getActivity(), this);
        return rootView;
    }

    @Override
    public void onFontsLoaded(final List<FontItem> fonts) {
        // The callback may arrive after the fragment is detached (no activity), in which case the
        // result is dropped. Otherwise the list is changed on the UI thread, because the adapter
        // reads the same list object.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fontList.clear();
                    fontList.addAll(fonts);
                    fontAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onFontSelected(FontItem font, int position) {
        // The choice is saved before the UI updates, so it persists even though the activity is
        // notified last.
        PrefUtils.setStringPref("KEY_TYPE_FACE", font.settingName);

        // 将前一个选中字体的select状态取消
        int lastSelectedIndex = findSelectedIndex();
        // The old flag is cleared before the new one is set. If the order were reversed and the
        // new font came earlier in the list, findSelectedIndex would find and clear the new font
        // instead. Reselecting the same font clears its flag and sets it again.
        font.select = true;
        if (lastSelectedIndex != -1) {
            fontAdapter.notifyItemChanged(lastSelectedIndex);
        }
        fontAdapter.notifyItemChanged(position);

        ((CustomThemeSettingActivity) getActivity()).setFontName(font.settingName);
    }

    /**
     * Returns the first flagged position, clearing that flag as a side effect, or -1 if none is
     * selected. Any later flagged items are left untouched.
     */
    private int findSelectedIndex() {
        for (int i = 0; i < fontAdapter.getFonts().size(); i++) {
            FontItem font = fontAdapter.getFonts().get(i);
            if (font.select) {
                font.select = false;
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        if (fontLoader != null) {
            fontLoader.recycle();
            fontLoader = null;
        }
        super.onDestroy();
    }

}
