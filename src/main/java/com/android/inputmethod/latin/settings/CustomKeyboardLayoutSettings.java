/*
 * Lists each ASCII-capable keyboard subtype as a preference row whose dialog lets the user pick a
 * different keyboard layout for it. onActivityCreated rebuilds the rows from SubtypeManager. Each
 * CustomLayoutPreference builds a LayoutSpinnerAdapter of LayoutItem entries, and a positive click
 * passes the chosen layout key to LayoutSettingsWriter and retitles the row. A row with a null
 * subtype stands for a new entry; it is added again after recreation when the fragment saved the
 * adding flag. While a row's dialog is open, its spinner positions and subtype are carried through
 * LayoutPreferenceState, so a recreated screen reopens the dialog in the same state.
 */
package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.inputmethod.latin.SubtypeManager;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.fenvilin.keyboard.R;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public final class CustomKeyboardLayoutSettings extends PreferenceFragment {
    /**
     * On restore only the presence of this key is checked; the stored boolean itself is never read
     * back.
     */
    private static final String IS_ADDING_NEW_SUBTYPE_SAVED_KEY = "is_adding_new_subtype";
    /**
     * Set from the saved bundle in onActivityCreated; when true, a new-entry row is added and the
     * flag is saved again, so it survives further recreations.
     */
    private boolean addingNewSubtype;
    private static final String SUBTYPE_FOR_ENABLER_SAVED_KEY = "subtype_for_subtype_enabler";
    private String subtypeForEnabler;

    private SubtypeManager subtypeManager;

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        // The manager is initialised with the activity before its shared instance is fetched.
        SubtypeManager.init(getActivity());
        subtypeManager = SubtypeManager.getInstance();

        addPreferencesFromResource(R.xml.additional_subtype_settings);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        final Activity activity = getActivity();
        // Rows are rebuilt before super.onActivityCreated, which restores the preference hierarchy
        // state, so the restored state finds its rows by key.
        addSubtypePreferences(activity);
        addingNewSubtype = savedState != null
                && savedState.containsKey(IS_ADDING_NEW_SUBTYPE_SAVED_KEY);
        if (addingNewSubtype)
            getPreferenceScreen().addPreference(CustomLayoutPreference.createNewPreference(activity));
        super.onActivityCreated(savedState);
        // The rest runs only when the saved bundle marks an enabler dialog as open.
        if (savedState == null
                || !savedState
                .containsKey("is_subtype_enabler_notification_dialog_open"))
            return;
        subtypeForEnabler = savedState.getString(SUBTYPE_FOR_ENABLER_SAVED_KEY);
        final CustomLayoutPreference subtypePref = (CustomLayoutPreference) findPreference(subtypeForEnabler);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (addingNewSubtype)
            outState.putBoolean(IS_ADDING_NEW_SUBTYPE_SAVED_KEY, true);
    }

    private void addSubtypePreferences(final Context context) {
        final PreferenceGroup group = getPreferenceScreen();
        // Clearing first stops repeated calls, such as after recreation, from duplicating rows.
        group.removeAll();
        subtypeManager.refreshSubtypes();
        for (final InputMethodSubtype subtype : subtypeManager.getSubtypes(getContext(), true)) {
            // Only subtypes with the AsciiCapable extra value are listed
            if (!subtype.containsExtraValueKey("AsciiCapable"))
                continue;

            group.addPreference(new CustomLayoutPreference(context, subtype));
        }
    }

    /**
     * One row per subtype; a null subtype marks the row that adds a new entry, which gets its own
     * title and key.
     */
    static final class CustomLayoutPreference extends DialogPreference implements
            DialogInterface.OnCancelListener {
        private InputMethodSubtype subtype;
        /**
         * Holds whatever subtype was set before the most recent updateSubtype call.
         */
        private InputMethodSubtype previousSubtype;

        /**
         * Built once per row and reused each time the dialog view is inflated again.
         */
        private LayoutSpinnerAdapter layoutAdapter;

        private Spinner localeSpinner;
        private Spinner layoutSpinner;

        public static CustomLayoutPreference createNewPreference(final Context context) {
            return new CustomLayoutPreference(context, null);
        }

        public CustomLayoutPreference(final Context context, final InputMethodSubtype subtype) {
            super(context, null);
            setDialogLayoutResource(R.layout.custom_keyboard_layout_dialog);
            // The row stores no value of its own; the chosen layout is saved through
            // LayoutSettingsWriter when the positive button is pressed.
            setPersistent(false);
            updateSubtype(subtype);

            layoutAdapter = new LayoutSpinnerAdapter(context, subtype);
        }

        public final boolean isNewSubtype() {
            return subtype == null;
        }

        /**
         * Moves the current subtype into previousSubtype, then derives the title, dialog title and
         * key from the new one.
         */
        public void updateSubtype(final InputMethodSubtype subtype) {
            previousSubtype = this.subtype;
            this.subtype = subtype;
            if (isNewSubtype()) {
                setTitle(null);
                setDialogTitle(R.string.add_style);
                // Every new-entry row gets this same fixed key.
                setKey("subtype_pref_new");
            }
            else {
                String title = SubtypeUtils.getSubtypeLabel(subtype);
                String variant = SubtypeUtils.toDisplayLabel(SubtypeUtils.getLayoutKey(subtype));
                // The layout's display label is appended only when toDisplayLabel returns
                // non-null, giving a title such as "Label / Variant".
                if ( variant != null)
                    title = title + " / " + variant;
                setTitle(title);
                setDialogTitle(title);
                // The key combines locale and layout key, e.g. locale en_US with layout key qwerty
                // gives subtype_pref_en_US_qwerty, so one locale with two layouts gets two
                // distinct keys.
                setKey("subtype_pref_" + subtype.getLocale() + "_"
                        + SubtypeUtils.getLayoutKey(subtype));
            }
        }

        @Override
        protected View onCreateDialogView() {
            final View view = super.onCreateDialogView();
            // Spinners are looked up in each newly inflated view; only the layout spinner gets an
            // adapter here.
            localeSpinner = (Spinner) view.findViewById(R.id.subtype_locale_spinner);
            layoutSpinner = (Spinner) view.findViewById(R.id.keyboard_layout_set_spinner);
            layoutSpinner.setAdapter(layoutAdapter);

            return view;
        }

        @Override
        protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
            final Context context = builder.getContext();
            // A cancel goes to this preference's onCancel, while button clicks go to onClick.
            builder.setCancelable(true).setOnCancelListener(this);
            if (isNewSubtype()) {
                builder.setPositiveButton(R.string.add, this).setNegativeButton(
                        android.R.string.cancel, this);
            }
            else {
                builder.setPositiveButton(R.string.save, this).setNegativeButton(
                        R.string.cancel, this);
                // DialogPreference creates the dialog view before calling this method, so
                // layoutSpinner is already bound and can be preselected to the row's current
                // layout.
                selectMatchingItem(layoutSpinner, new LayoutItem(subtype));
            }
        }

        /**
         * Selects the first position whose item equals o. LayoutItem equality comes from Pair and
         * compares both layout key and label; with no match the selection is left unchanged.
         */
        private static void selectMatchingItem(final Spinner s, final Object o) {
            for (int i = 0, n = s.getAdapter().getCount(); i < n; i++) {
                if (s.getItemAtPosition(i).equals(o)) {
                    s.setSelection(i);
                    return;
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            isNewSubtype();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // super records the clicked button before non-positive buttons return early.
            super.onClick(dialog, which);
            if (which != DialogInterface.BUTTON_POSITIVE)
                return;

            // first of the selected LayoutItem is the layout key, which is written for this row's
            // subtype; the row is then retitled and notified so the list shows the new layout.
            final LayoutItem item = (LayoutItem) layoutSpinner.getSelectedItem();
            LayoutSettingsWriter.writeLayout(getContext(), subtype, item.first);
            updateSubtype(subtype);
            notifyChanged();
        }

        /**
         * Returns -1 for a spinner that was never bound, and selectIndex later ignores that value.
         */
        private static int getSelectedIndex(final Spinner s) {
            if (s == null)
                return -1;

            return s.getSelectedItemPosition();
        }

        private static void selectIndex(final Spinner s, final int i) {
            if (s == null || i < 0)
                return;

            s.setSelection(i);
        }

        @Override
        protected Parcelable onSaveInstanceState() {
            final Parcelable superState = super.onSaveInstanceState();
            final Dialog dialog = getDialog();
            // Extra state is saved only while the dialog is showing. Otherwise the plain super
            // state is returned, and onRestoreInstanceState falls back to super because its
            // instanceof check fails.
            if (dialog == null || !dialog.isShowing())
                return superState;

            final LayoutPreferenceState state = new LayoutPreferenceState(superState);
            state.subtype = subtype;
            state.localeIndex = getSelectedIndex(localeSpinner);
            state.layoutIndex = getSelectedIndex(layoutSpinner);
            return state;
        }

        @Override
        protected void onRestoreInstanceState(final Parcelable state) {
            if (!(state instanceof LayoutPreferenceState)) {
                super.onRestoreInstanceState(state);
                return;
            }

            final LayoutPreferenceState myState = (LayoutPreferenceState) state;
            // super restores first, which reopens the dialog if it was showing and so creates the
            // spinners that the saved indexes are applied to.
            super.onRestoreInstanceState(myState.getSuperState());
            selectIndex(localeSpinner, myState.localeIndex);
            selectIndex(layoutSpinner, myState.layoutIndex);

            // The subtype is restored last, and its title and key are reset from it.
            updateSubtype(myState.subtype);
        }

        /**
         * State saved for an open dialog. writeToParcel and the Parcel constructor must keep the
         * same field order: localeIndex, layoutIndex, subtype.
         */
        static final class LayoutPreferenceState extends Preference.BaseSavedState {
            int localeIndex;
            int layoutIndex;
            InputMethodSubtype subtype;

            public LayoutPreferenceState(final Parcelable superState) {
                super(superState);
            }

            @Override
            public void writeToParcel(final Parcel dest, final int flags) {
                super.writeToParcel(dest, flags);

                dest.writeInt(localeIndex);
                dest.writeInt(layoutIndex);

                dest.writeParcelable(subtype, 0);
            }

            @SuppressWarnings("hiding")
            public static final Parcelable.Creator<LayoutPreferenceState> CREATOR =
                    new Parcelable.Creator<LayoutPreferenceState>() {
                        @Override
                        public LayoutPreferenceState createFromParcel(final Parcel in) {
                            return new LayoutPreferenceState(in);
                        }

                        @Override
                        public LayoutPreferenceState[] newArray(final int size) {
                            return new LayoutPreferenceState[size];
                        }
                    };

            public LayoutPreferenceState(final Parcel source) {
                super(source);
                localeIndex = source.readInt();
                layoutIndex = source.readInt();
                // A null class loader makes the default loader read the subtype.
                subtype = source.readParcelable(null);
            }
        }
    }

    /**
     * Items begin with the current layout when it is missing from the known names, followed by
     * every known name except those ignored for the locale. Each name is wrapped as a LayoutItem
     * of a subtype with the fixed locale zz. With names x and y and current layout z, the list is
     * z, x, y; for a Spanish subtype with layout y, the names qwerty and y give just y.
     */
    static final class LayoutSpinnerAdapter extends ArrayAdapter<LayoutItem> {

        public LayoutSpinnerAdapter(final Context context, final InputMethodSubtype selectedSubtype) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            String[] layoutNames = SubtypeUtils.getLayoutNames();
            String selectedName = SubtypeUtils.getLayoutName(selectedSubtype);
            boolean addSelectedName = true;

            for ( String name : layoutNames ) {
                if ( TextUtils.equals(name, selectedName)) {
                    addSelectedName = false;
                    break;
                }
            }
            if ( addSelectedName ) {
                InputMethodSubtype subtype = SubtypeFactory.createSubtype("zz", selectedName);
                add(new LayoutItem(subtype));
            }

            Set<String> ignoreNames = new HashSet<>();
            // Spanish subtypes skip the qwerty layout
            if (TextUtils.equals(SubtypeUtils.getSubtypeLocale(selectedSubtype).getLanguage(), "es"))
                ignoreNames.add("qwerty");

            // one "zz" subtype item for each remaining layout
            for ( String name : layoutNames) {
                if (!ignoreNames.contains(name)) {
                    InputMethodSubtype subtype = SubtypeFactory.createSubtype("zz", name);
                    add(new LayoutItem(subtype));
                }
            }
        }
    }

    /**
     * Pairs the layout key (first) with the display label (second); toString returns the label,
     * which ArrayAdapter shows as each spinner row's text.
     */
    static final class LayoutItem extends Pair<String, String> {
        public LayoutItem(final InputMethodSubtype layout) {
            super(SubtypeUtils.getLayoutKey(layout), SubtypeUtils.getLayoutLabel(layout));
        }

        @Override
        public String toString() {
            return second;
        }
    }
}
