/*
 * Edits the swipe trail settings of a custom theme (its color, opacity and size) and sends each
 * change to the hosting CustomThemeSettingActivity as it happens. newInstance puts the starting
 * values in arguments, onCreate reads them with defaults, and onCreateView sets the controls
 * before attaching listeners, so the starting values are not sent back. The size bar stores size
 * minus 5, and the opacity bar does not accept values below 51.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomThemeSettingActivity;
import com.pelvitix.setting.views.ColorSelectView;

@Deprecated
public class SwipeFragment extends Fragment {

    private int swipeSize;
    private int swipeOpacity;
    private int swipeColor;

    public static SwipeFragment newInstance(int size, int opacity, int color) {
        Bundle args = new Bundle();
        SwipeFragment fragment = new SwipeFragment();
        args.putInt("swipe_size", size);
        args.putInt("swipe_opacity", opacity);
        args.putInt("swipe_color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults when an argument is missing: size 10, opacity 51 and opaque white.
        this.swipeSize = this.getArguments().getInt("swipe_size", 10);
        this.swipeOpacity = this.getArguments().getInt("swipe_opacity", 51);
        this.swipeColor = this.getArguments().getInt("swipe_color", Color.parseColor("#FFFFFFFF"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        ColorSelectView swipeColorSelect = (ColorSelectView) view.findViewById(R.id.swipe_color_select);
        swipeColorSelect.setColor(this.swipeColor);
        swipeColorSelect.setOnSelectColorLister(new ColorSelectView.OnSelectColorListener() {
            @Override
            public void onColorSelected(int color) {
                ((CustomThemeSettingActivity) getActivity()).setSwipeColor(color);
            }
        });
        SeekBar swipeOpacitySb = (SeekBar) view.findViewById(R.id.swipe_opacity_sb);
        // Progress is set before the listeners below are attached, so these initial values do not
        // reach the activity.
        swipeOpacitySb.setProgress(this.swipeOpacity);
        SeekBar swipeSizeSb = (SeekBar) view.findViewById(R.id.swipe_size_sb);
        // The bar's range starts at size 5: a size of 10 is shown as progress 5, and
        // onProgressChanged adds the 5 back before sending it.
        swipeSizeSb.setProgress(this.swipeSize - 5);
        swipeOpacitySb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value under 51 is pushed back to 51; that setProgress fires this callback
                // again with 51, which is then forwarded, so the activity never receives an
                // opacity below 51.
                if (progress >= 51) {
                    ((CustomThemeSettingActivity) getActivity()).setSwipeOpacity(progress);
                } else {
                    seekBar.setProgress(51);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        swipeSizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((CustomThemeSettingActivity) getActivity()).setSwipeWidth(progress + 5);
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
}
