/*
 * A deprecated settings page for the keyboard background. It offers four preset colours, a fifth
 * "custom" slot that opens a colour-picker dialog, and a seek bar for key opacity. newInstance
 * packs the options into arguments, and onCreate reads them back. With selectColor set, a
 * five-entry list of check-mark views tracks the chosen slot, using selectedIndex and
 * lastSelectedIndex to move the single visible mark. Chosen values are not stored here; they are
 * pushed straight to the hosting activity, which is cast to a concrete activity type chosen by
 * mFrom.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomThemeSettingActivity;
import com.pelvitix.setting.CustomWallpaperActivity;
import com.pelvitix.setting.views.ColorPicker;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BackgroundFragment extends Fragment implements View.OnClickListener {
    private int mFrom = 0;
    private boolean selectColor = false;

    /**
     * Indices 0 to 3 are the preset colours and 4 is the custom-picker slot. Slot 4 is the default
     * when the current background matches no preset.
     */
    private int selectedIndex = 4;
    private int lastSelectedIndex = 4;
    private int selectedColor;
    private int kbBackground = 0;

    /**
     * The array order must match the four recommend_*_fl click targets and the first four
     * check-mark views, because onClick and the indicator list both use the same indices.
     */
    private static final int[] recommendColors = {Color.parseColor("#009AE9"),
            Color.parseColor("#FF0007"),
            Color.parseColor("#FD005A"),
            Color.parseColor("#76CE45")
    };

    private List<View> colorViews;
    private int keyOpacity;

    /**
     * selectColor controls whether the colour choices are shown. from selects the host activity
     * type. keyOpacity seeds the seek bar, and kbBackground is the colour to pre-select.
     */
    public static BackgroundFragment newInstance(boolean selectColor, int from, int keyOpacity, int kbBackground) {
        Bundle args = new Bundle();
        args.putBoolean("select_color", selectColor);
        args.putInt("from", from);
        args.putInt("key_opacity", keyOpacity);
        args.putInt("kb_bg", kbBackground);

        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectColor = getArguments().getBoolean("select_color", false);
        mFrom = getArguments().getInt("from");
        kbBackground = getArguments().getInt("kb_bg");
        // Falls back to 38 when the argument is absent.
        keyOpacity = getArguments().getInt("key_opacity", 38);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        view.findViewById(R.id.recommend_one_fl).setOnClickListener(this);
        view.findViewById(R.id.recommend_two_fl).setOnClickListener(this);
        view.findViewById(R.id.recommend_three_fl).setOnClickListener(this);
        view.findViewById(R.id.recommend_four_fl).setOnClickListener(this);
        view.findViewById(R.id.color_picker_fl).setOnClickListener(this);

        if (selectColor) {
            for (int i = 0; i < recommendColors.length; i++) {
                // Color.parseColor returns fully opaque ARGB for six-digit strings, so a preset is
                // only recognised if kbBackground also carries full alpha.
                if (kbBackground == recommendColors[i]) {
                    lastSelectedIndex = i;
                    selectedIndex = i;
                    break;
                }
            }

            colorViews = new ArrayList<>();
            colorViews.add(view.findViewById(R.id.select_one_color_iv));
            colorViews.add(view.findViewById(R.id.select_two_color_iv));
            colorViews.add(view.findViewById(R.id.select_three_color_iv));
            colorViews.add(view.findViewById(R.id.select_four_color_iv));
            colorViews.add(view.findViewById(R.id.select_five_color_iv));

            // Only one check mark is made visible; the others are assumed hidden by the layout.
            colorViews.get(selectedIndex).setVisibility(View.VISIBLE);
        } else {
            // Without colour selection, only the opacity seek bar remains visible, and colorViews
            // stays null.
            view.findViewById(R.id.color_picker_ll).setVisibility(View.GONE);
            view.findViewById(R.id.recommend_color_tv).setVisibility(View.GONE);
            view.findViewById(R.id.line_divider_v).setVisibility(View.GONE);
        }

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.key_opacity_sb);
        seekBar.setProgress(keyOpacity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                keyOpacity = progress;
                // mFrom 1 routes the value to CustomWallpaperActivity; every other value casts the
                // host to CustomThemeSettingActivity. The update is sent on every progress change,
                // including programmatic ones.
                if (mFrom == 1) { // 自定义壁纸
                    ((CustomWallpaperActivity) getActivity()).setKeyOpacity(keyOpacity);
                } else {
                    ((CustomThemeSettingActivity) getActivity()).setKeyOpacity(keyOpacity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_one_fl: {
                selectRecommend(0, recommendColors[0]);
                break;
            }
            case R.id.recommend_two_fl: {
                selectRecommend(1, recommendColors[1]);
                break;
            }
            case R.id.recommend_three_fl: {
                selectRecommend(2, recommendColors[2]);
                break;
            }
            case R.id.recommend_four_fl: {
                selectRecommend(3, recommendColors[3]);
                break;
            }
            case R.id.color_picker_fl: {
                // Unlike the preset branch, this moves the mark and reopens the dialog even when
                // slot 4 is already selected, so the custom colour can be picked again.
                selectedIndex = 4;
                colorViews.get(lastSelectedIndex).setVisibility(View.GONE);
                colorViews.get(selectedIndex).setVisibility(View.VISIBLE);
                lastSelectedIndex = selectedIndex;

                showColorPickerDialog();
                break;
            }
        }
    }

    private void showColorPickerDialog() {
        // Each opening starts from the activity's current background colour, so a colour picked
        // and then cancelled is not carried into the next opening.
        selectedColor = ((CustomThemeSettingActivity) getActivity()).getBgColor();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_color_picker, null);
        final TextView previewView = (TextView) view.findViewById(R.id.preview_tv);
        ColorPicker colorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
        colorPicker.setColor(selectedColor);
        // Dragging only updates the local preview and selectedColor; the activity sees the colour
        // only when OK is pressed.
        colorPicker.setOnColorChangeLister(new ColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                previewView.setBackgroundColor(selectedColor);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CustomThemeSettingActivity)getActivity()).setBgColor(selectedColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // The content view is attached after create() but before show(), which AlertDialog
        // accepts.
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Reselecting the slot already marked does nothing. Otherwise the mark moves, and the
     * activity's background colour is updated only when mFrom is 2.
     */
    private void selectRecommend(int index, int color) {
        selectedIndex = index;
        if (selectedIndex != lastSelectedIndex) {
            if (mFrom == 2) {
                ((CustomThemeSettingActivity) getActivity()).setBgColor(color);
            }

            colorViews.get(lastSelectedIndex).setVisibility(View.GONE);
            colorViews.get(selectedIndex).setVisibility(View.VISIBLE);
            lastSelectedIndex = selectedIndex;
        }
    }
}
