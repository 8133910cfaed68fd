/*
 * Lets the user pick a key style, a key corner shape and a key color for a custom keyboard theme,
 * and forwards each choice to the hosting CustomThemeSettingActivity. newInstance stores the
 * starting values in arguments and onCreate reads them. onCreateView builds one tappable cell per
 * key style and per shape, each with a marker view that is made visible for the current choice.
 * onClick maps a tapped cell back to its index, and the select methods swap markers and notify the
 * activity. Key style 5 on background type 0 turns off shape and color changes, and
 * restrictMovement applies a similar lock from outside.
 */
package com.pelvitix.setting.fragments.customtheme;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.PrefUtils;
import app.resources.RoundedBorderDrawable;

import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomThemeSettingActivity;
import com.pelvitix.setting.views.ColorSelectView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class KeyFragment extends Fragment implements View.OnClickListener {

    /**
     * Corner radii in dp for the shape cells; the shape value kept and sent to the activity is the
     * index into this array (0 to 4), not the radius, e.g. index 2 draws 8 dp corners.
     */
    public static final int[] shapeStyles = new int[]{0, 2, 8, 14, 20};
    /**
     * Each style equals its index, which is what lets keyStyle be used directly as an index into
     * keyLabelViews.
     */
    public static final int[] keyStyles = new int[]{0, 1, 2, 3, 4, 5};
    private int keyStyle = 0;
    /**
     * selectedKeyStyle and selectedShape record which marker is currently shown, so the old one
     * can be hidden on a change.
     */
    private int selectedKeyStyle = 0;
    /**
     * Marker views, one per cell, parallel to keyViews and shapeItemViews; the cell views
     * themselves are what onClick receives.
     */
    private List<View> keyLabelViews;
    private int shape = 0;
    private int selectedShape = 0;
    private List<View> shapeViews;
    private int keyColor;
    private ColorSelectView colorSelectView;
    /**
     * False while key style 5 or restrictMovement blocks shape changes; selectShape then only
     * shows a toast.
     */
    private boolean shapeEnabled = true;

    private List<View> keyViews;
    private List<View> shapeItemViews;

    /**
     * key_style must be 0 to 5 and shape 0 to 4, because onCreateView uses them as list indexes; a
     * value out of range throws IndexOutOfBoundsException there.
     */
    public static KeyFragment newInstance(int keyStyle, int shape, int keyColor) {
        Bundle args = new Bundle();
        KeyFragment fragment = new KeyFragment();
        args.putInt("key_style", keyStyle);
        args.putInt("shape", shape);
        args.putInt("key_color", keyColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedKeyStyle = keyStyle = getArguments().getInt("key_style", 0);
        selectedShape = shape = getArguments().getInt("shape", 0);
        // Without a key_color argument the color starts as opaque white.
        keyColor = getArguments().getInt("key_color", Color.parseColor("#FFFFFFFF"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key, container, false);

        LinearLayout keyLinearLayout = (LinearLayout) view.findViewById(R.id.key_ll);
        LinearLayout shapeLinearLayout = (LinearLayout) view.findViewById(R.id.shape_ll);

        this.keyLabelViews = new ArrayList();
        this.shapeViews = new ArrayList();
        keyViews = new ArrayList<>();
        shapeItemViews = new ArrayList<>();

        int index;
        RoundedBorderDrawable framehack;
        TextView textView;
        for (index = 0; index < keyStyles.length; ++index) {
            // Weight 1 gives every item an equal share of the row.
            android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;
            View keyLabelView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_key_view, (ViewGroup) null);
            keyLabelView.setLayoutParams(param);
            keyLabelView.setOnClickListener(this);
            framehack = new RoundedBorderDrawable(this.getActivity());
            framehack.setStyle(keyStyles[index]);
            textView = (TextView) keyLabelView.findViewById(R.id.boarder_tv);
            // Styles 1 and 3 give the preview key a fixed 34 by 46 dp size instead of the layout's
            // own.
            if (keyStyles[index] == 1 || keyStyles[index] == 3) {
                RelativeLayout.LayoutParams frmlp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                frmlp.width = PrefUtils.dpToPx(this.getActivity(), 34);
                frmlp.height = PrefUtils.dpToPx(this.getActivity(), 46);
                textView.setLayoutParams(frmlp);
            }

            textView.setText("A");
            textView.setBackgroundDrawable(framehack);
            // The marker is stored so selectKeyStyle can toggle it, and the whole cell goes to
            // keyViews so onClick can find it.
            this.keyLabelViews.add(keyLabelView.findViewById(R.id.boarder_select_iv));
            keyViews.add(keyLabelView);
            keyLinearLayout.addView(keyLabelView);
        }

        for (index = 0; index < shapeStyles.length; ++index) {
            int shapeStyle = shapeStyles[index];
            android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;
            View shapeSelectView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_key_view, (ViewGroup) null);
            shapeSelectView.setLayoutParams(param);
            shapeSelectView.setOnClickListener(this);
            framehack = new RoundedBorderDrawable(this.getActivity());
            // The shape cell shows no letter, only a frame drawn with this corner radius.
            framehack.setCornerRadiusDp(this.getActivity(), shapeStyle);
            View frame = shapeSelectView.findViewById(R.id.boarder_tv);
            frame.setBackgroundDrawable(framehack);
            this.shapeViews.add(shapeSelectView.findViewById(R.id.boarder_select_iv));
            shapeItemViews.add(shapeSelectView);
            shapeLinearLayout.addView(shapeSelectView);
        }

        // This shows the markers for the initial shape and key style.
        this.shapeViews.get(this.shape).setVisibility(View.VISIBLE);
        this.keyLabelViews.get(this.keyStyle).setVisibility(View.VISIBLE);

        colorSelectView = (ColorSelectView) view.findViewById(R.id.key_color_select);
        colorSelectView.setColor(keyColor);
        colorSelectView.setOnSelectColorLister(new ColorSelectView.OnSelectColorListener() {
            @Override
            public void onColorSelected(int color) {
                // isCanMove is false while the color lock is on, so the pick is refused with a
                // toast instead of reaching the activity.
                if (colorSelectView.isCanMove()) {
                    ((CustomThemeSettingActivity) getActivity()).setKeyColor(color);
                } else {
                    Toast.makeText(KeyFragment.this.getActivity(), R.string.invalid_operation_zero, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // indexOf compares the tapped view with each stored cell; a view in neither list is
        // ignored.
        int index = this.keyViews.indexOf(v);
        if (index != -1) {
            // keyStyle is set before selectKeyStyle because that method sends this.keyStyle, not
            // its argument, to the activity.
            keyStyle = keyStyles[index];
            selectKeyStyle(keyStyle);
        } else {
            index = shapeItemViews.indexOf(v);
            if (index != -1) {
                selectShape(index);
            }
        }
    }

    private void selectKeyStyle(int pos) {
        // Tapping the style that is already selected does nothing, and the activity is not called.
        if (this.selectedKeyStyle != pos) {
            // 样式 5 在此背景下不能设置颜色和形状
            if (pos == 5 && ((CustomThemeSettingActivity) this.getActivity()).getBackgroundType() == 0) {
                this.shapeEnabled = false;
                this.colorSelectView.setCanMove(false);
                // Leaving the disabled state shows the marker of shape again,
                // because selectedShape and shape are kept equal.
                this.shapeViews.get(this.selectedShape).setVisibility(View.GONE);
            } else if (!this.shapeEnabled) {
                // Reached only when a lock was on and the new style does not need it, e.g. going
                // from style 5 to style 2; moving between two unlocked styles leaves the shape
                // marker and color picker alone.
                this.shapeEnabled = true;
                this.colorSelectView.setCanMove(true);
                this.shapeViews.get(this.shape).setVisibility(View.VISIBLE);
            }

            this.keyLabelViews.get(this.selectedKeyStyle).setVisibility(View.GONE);
            this.keyLabelViews.get(pos).setVisibility(View.VISIBLE);
            this.selectedKeyStyle = pos;
            ((CustomThemeSettingActivity) getActivity()).setKeyStyle(this.keyStyle);
        }
    }

    /**
     * pos is the cell index, and that index is stored and sent as the shape value.
     */
    private void selectShape(int pos) {
        if (this.shapeEnabled) {
            if (this.selectedShape != pos) {
                this.shape = pos;
                this.shapeViews.get(this.selectedShape).setVisibility(View.GONE);
                this.shapeViews.get(pos).setVisibility(View.VISIBLE);
                this.selectedShape = pos;
                ((CustomThemeSettingActivity) getActivity()).setShape(this.shape);
            }
        } else {
            Toast.makeText(KeyFragment.this.getActivity(), R.string.invalid_operation_zero, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needs the views built in onCreateView. The color picker is always locked, while the shape
     * lock applies only when the current key style is 5, and it hides the shape marker so no shape
     * appears chosen.
     */
    public void restrictMovement() {
        if (this.keyStyle == 5) {
            this.shapeEnabled = false;
            this.shapeViews.get(this.selectedShape).setVisibility(View.GONE);
        }

        this.colorSelectView.setCanMove(false);
    }
}
