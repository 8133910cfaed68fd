package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import app.ime.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtypes of this keyboard that are enabled in the system settings. init(Context) must run
 * before getInstance(); refreshSubtypes() looks this keyboard up again before a read.
 */
public class SubtypeManager {
    private static SubtypeManager sInstance;

    private final Context mContext;
    private InputMethodInfo mImi;

    private SubtypeManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new SubtypeManager(context.getApplicationContext());
        }
    }

    public static SubtypeManager getInstance() {
        return sInstance;
    }

    public void refreshSubtypes() {
        mImi = InputMethodUtils.findInputMethodInfo(mContext, mContext.getPackageName());
    }

    /** allowsImplicitlySelectedSubtypes: also list the subtypes the system enabled by default. */
    public List<InputMethodSubtype> getSubtypes(Context context, boolean allowsImplicitlySelectedSubtypes) {
        if (mImi == null) {
            return new ArrayList<>();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.getEnabledInputMethodSubtypeList(mImi, allowsImplicitlySelectedSubtypes);
    }
}
