/*
 * Dialog listing keyboard layouts for the subtype passed under extra_data, with that subtype's
 * current layout marked. onCreate builds a list of display names and a map from each name to its
 * layout key. The order matches the settings spinner: the current layout first if it is not a
 * known name, then every known layout except qwerty for Spanish. onCreateDialog shows the names in
 * a RecyclerView, and a tapped row's layout key goes to OnLayoutSelectedListener when one is set.
 */
package com.android.inputmethod.latin.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.fenvilin.keyboard.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A dialog fragment for showing keyboard layout change UI.
 */
@Deprecated
public class KeyboardLayoutChangeDialog extends DialogFragment {
    /**
     * Receives the layout key of the tapped row, not its display name.
     */
    interface OnLayoutSelectedListener {
        void onLayoutSelected(String layout);
    }

    private List<String> layoutNames;
    private Map<String, String> map;
    private LayoutListAdapter layoutAdapter;
    private RecyclerView recyclerView;
    private int selectedIndex;
    private OnLayoutSelectedListener layoutListener;
    private InputMethodSubtype subtype;

    /** Set before the dialog is shown, so its rows get the click handler. */
    void setOnLayoutSelectedListener(OnLayoutSelectedListener listener) {
        layoutListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            subtype = args.getParcelable("extra_data");
            layoutNames = new ArrayList<>();
            map = new ArrayMap<>();
            loadLayouts();
            // Position of the current layout's display name, or -1 when no list entry matches.
            selectedIndex = layoutNames.indexOf(layoutName(subtype));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog is created, so its window can be set here to match its
        // parent's width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void loadLayouts() {
        String[] layouts = SubtypeUtils.getLayoutNames();
        String current = SubtypeUtils.getLayoutName(subtype);

        boolean showUniqueCurrent = true;
        for (String layout : layouts) {
            if (TextUtils.equals(layout, current)) {
                showUniqueCurrent = false;
                break;
            }
        }
        // A current layout missing from the known names is added first, so it can still be shown
        // and chosen again.
        if (showUniqueCurrent) {
            addLayout(SubtypeFactory.createSubtype("zz", current));
        }

        Set<String> ignore = new HashSet<>();
        // Spanish subtypes skip the qwerty layout
        if (TextUtils.equals(SubtypeUtils.getSubtypeLocale(subtype).getLanguage(), "es"))
            ignore.add("qwerty");

        for (String layout : layouts) {
            if (!ignore.contains(layout)) {
                addLayout(SubtypeFactory.createSubtype("zz", layout));
            }
        }
    }

    /**
     * Appends the display name to the list and maps it to the layout key. Two layouts with the
     * same display name keep two list rows but share one map entry, which holds the later key.
     */
    private void addLayout(InputMethodSubtype subtype) {
        String name = layoutName(subtype);
        layoutNames.add(name);
        map.put(name, SubtypeUtils.getLayoutKey(subtype));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_keyboard_layout_change, null);

        setupRecyclerView(view);
        builder.setTitle(R.string.menu_keyboard_layout);
        builder.setView(view);
        builder.setTitle(R.string.menu_keyboard_layout);
        return builder.create();
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list_keyboard_layout);

        layoutAdapter = new LayoutListAdapter(getActivity(), layoutNames);
        layoutAdapter.setSelectedIndex(selectedIndex);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(layoutAdapter);

        // The click handler is attached only if a listener is already set when the dialog view is
        // built.
        if (layoutListener != null) {
            layoutAdapter.setOnItemClickListener(new LayoutListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Turns the tapped position into its display name, then into the layout key
                    // through the map.
                    layoutListener.onLayoutSelected(map.get(layoutNames.get(position)));
                }
            });

        }
    }

    /**
     * The display name comes from the layout key through toDisplayLabel and is the same form used
     * as the map key.
     */
    private String layoutName(InputMethodSubtype subtype) {
        return SubtypeUtils.toDisplayLabel(SubtypeUtils.getLayoutKey(subtype));
    }
}
