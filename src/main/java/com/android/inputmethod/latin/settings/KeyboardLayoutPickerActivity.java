/*
 * Lists the enabled subtypes that carry the AsciiCapable extra value and lets the user pick a
 * keyboard layout for one of them. onCreate builds the list and fills the subtypes list. A row
 * click rebuilds layoutPairs for that subtype and shows a single-choice dialog made from it.
 * Choosing an entry writes that pair's label through LayoutSettingsWriter, logs an event, applies
 * the subtype to KeyboardSettings when an instance exists, and opens ShowKbActivity. The dialog
 * callback reads layoutPairs at click time, so that list must still match the entries that were
 * shown.
 */
package com.android.inputmethod.latin.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.SubtypeManager;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.ShowKbActivity;

import analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class KeyboardLayoutPickerActivity extends BaseActivity {

    private RecyclerView layoutList;
    private ArrayList<InputMethodSubtype> subtypes;
    private LayoutAdapter adapter;
    private SubtypeManager subtypeManager;
    private ArrayList<SubtypePair> layoutPairs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_layout_picker);
        // SubtypeManager.init must run before getInstance. setUpViews must run before loadSubtypes
        // because it creates the subtypes list that loadSubtypes fills.
        SubtypeManager.init(this);
        subtypeManager = SubtypeManager.getInstance();
        setUpViews();
        loadSubtypes();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity, but the return value still comes from the
        // superclass.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSubtypes(){
        subtypes.clear();
        // The manager is refreshed before it is read, so the list reflects the subtypes enabled
        // now. Subtypes without the AsciiCapable extra key are skipped, so the list can end up
        // empty.
        subtypeManager.refreshSubtypes();
        for(InputMethodSubtype layout: subtypeManager.getSubtypes(this, true)){
            if (layout.containsExtraValueKey("AsciiCapable")){
                subtypes.add(layout);
            }
        }
    }

    private void setUpViews(){
        layoutList = (RecyclerView) findViewById(R.id.recyclerView_keyboard_layout);
        subtypes = new ArrayList<>();
        layoutPairs = new ArrayList<>();
        adapter = new LayoutAdapter(this, subtypes);
        adapter.setOnItemClickListener(new LayoutAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showLayoutPicker(position);
            }
        });

        layoutList.setLayoutManager(new LinearLayoutManager(this));
        layoutList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        layoutList.setAdapter(adapter);
    }

    private void showLayoutPicker(int pos){


        final InputMethodSubtype subtype = subtypes.get(pos);

        buildLayoutPairs(subtype);
        // selectedIndex stays -1 when no entry's layout id equals the subtype's, so the dialog
        // opens with nothing checked.
        int selectedIndex = -1;
        final CharSequence[] entries;
        // For a subtype whose language is Zh, only the first pair is offered and it is
        // pre-selected. Because buildLayoutPairs puts an unlisted current layout first, that entry
        // is the current layout whenever its name is missing from getLayouts.
        if (SubtypeUtils.getSubtypeLocale(subtype).getLanguage().equals("zh")){
            entries = new CharSequence[1];
            entries[0] = layoutPairs.get(0).second;
            selectedIndex = 0;
        }else {
            entries = new CharSequence[layoutPairs.size()];
            for (int i = 0; i < layoutPairs.size(); i++) {
                entries[i] = layoutPairs.get(i).second;
                if (entries[i].equals(SubtypeUtils.getLayoutKey(subtype))){
                    selectedIndex = i;
                }
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes entries, and entries were copied from layoutPairs in the
                        // same order, so layoutPairs.get(which) is the chosen pair. Its second
                        // value, the layout id, is what gets written.
                        dialog.dismiss();
                        LayoutSettingsWriter.writeLayout(KeyboardLayoutPickerActivity.this,
                                subtype, layoutPairs.get(which).second);

                        EventTracker.onEvent(KeyboardLayoutPickerActivity.this, "app_setting_input_qwerty", java.util.Collections.singletonMap("layout", SubtypeUtils.getLayoutKey(subtype)));
                        adapter.notifyDataSetChanged();
                        // The keyboard preview opens only after the layout has been written and
                        // the list notified.
                        openKeyboardSettings(subtype);
                    }
                });

        builder.setTitle(R.string.menu_keyboard_layout);
        builder.show();
    }
    /**
     * Example: if the subtype's layout name is not among getLayouts(), that name becomes entry 0,
     * followed by every listed layout. If it is listed, the entries follow getLayouts() order
     * only. For a locale whose language is es, qwerty is left out.
     */
    private void buildLayoutPairs(InputMethodSubtype subtype) {
        layoutPairs.clear();
        final String[] layouts = SubtypeUtils.getLayoutNames();
        // Add current layout if not found from ones.
        final String layoutName = SubtypeUtils.getLayoutName(subtype);
        boolean isLayoutNotFound = true;
        for (final String layout : layouts) {
            if (TextUtils.equals(layout, layoutName)) {
                isLayoutNotFound = false;
                break;
            }
        }
        if (isLayoutNotFound) {
            final InputMethodSubtype newSubtype = SubtypeFactory.createSubtype("zz", layoutName);
            layoutPairs.add(new SubtypePair(newSubtype));
        }
        final Set<String> invalidLayouts = new HashSet<String>();
        final Locale locale = SubtypeUtils.getSubtypeLocale(subtype);
        if (TextUtils.equals(locale.getLanguage(), "es")) {
            invalidLayouts.add("qwerty");
        }
        for (String layout : layouts) {
            if (invalidLayouts.contains(layout)) continue;
            final InputMethodSubtype newSubtype = SubtypeFactory.createSubtype("zz", layout);
            layoutPairs.add(new SubtypePair(newSubtype));
        }
    }
    /** A simple pair for subtype and displayed name. */
    static final class SubtypePair extends Pair<String, String> {
        /**
         * first holds the label and second holds the layout id, which is what the dialog shows and
         * what toString returns.
         */
        public SubtypePair(final InputMethodSubtype subtype) {
            super(SubtypeUtils.getLayoutLabel(subtype), SubtypeUtils.getLayoutKey(subtype));
        }

        @Override
        public String toString() {
            return second;
        }
    }
    private void openKeyboardSettings(InputMethodSubtype subtype){
        final IBinder token = getWindowToken();
        // Without a window token nothing happens: the subtype is not applied and ShowKbActivity is
        // not started.
        if (token == null) {
            return;
        }
        if (KeyboardSettings.getInstance()!=null){
            KeyboardSettings.getInstance().applySubtype(subtype);
        }
        startActivity(new Intent(this, ShowKbActivity.class));
    }

    /**
     * Returns the token from the window's layout attributes, or null when the window or its
     * attributes are missing.
     */
    public IBinder getWindowToken() {
        final Window window = this.getWindow();
        if (window == null) {
            return null;
        }
        final WindowManager.LayoutParams attrs = window.getAttributes();
        if (attrs == null) {
            return null;
        }
        return attrs.token;
    }

}
