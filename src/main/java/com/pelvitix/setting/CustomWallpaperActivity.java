/*
 * Previews a photo as the keyboard wallpaper and lets a BackgroundFragment change key opacity. On
 * a fresh start it remembers the KEY_KB_BG and KEY_THEME prefs, inserts a wallpaper row with
 * saveWallpaper(false), and points both prefs at a new photo wallpaper name. After recreation it
 * takes those originals and the record from the saved state instead. Done or OK inserts a record
 * with isNew true and broadcasts. No deletes the row and the photo file, restores the prefs and
 * broadcasts.
 */
package com.pelvitix.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.LatinIME;
import com.fenvilin.keyboard.R;
import com.app.activity.base.BaseActivity;
import com.pelvitix.setting.db.ThemeDatabase;
import com.pelvitix.setting.db.PhotoWallpaper;
import com.pelvitix.setting.fragments.customtheme.BackgroundFragment;
import com.pelvitix.setting.views.EatBackKeyEditText;

public class CustomWallpaperActivity extends BaseActivity {
    private int keyOpacity;
    /**
     * Pref values from before this screen changed them; the No button writes them back.
     */
    private String keyboardBg;
    private String themePackage;
    private String wallpaperPath;
    private EatBackKeyEditText showKeyboardEditText;

    private AlertDialog exitDialog;
    /**
     * Replaced by each saveWallpaper call; setKeyOpacity changes and broadcasts it.
     */
    private PhotoWallpaper wallpaperRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_wallpaper);
        wallpaperPath = getIntent().getStringExtra("wallpaper_path");
        // Starting opacity, also passed to the fragment as its initial value.
        keyOpacity = 38;
        BackgroundFragment backgroundFragment = BackgroundFragment.newInstance(false, 1, keyOpacity, 0);
        // The fragment is replaced on every create, including recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.include, backgroundFragment).commit();
        // Only a fresh start reads the prefs, because after recreation they already hold this
        // screen's values.
        if (savedInstanceState == null) {
            keyboardBg = PrefUtils.getStringPref("KEY_KB_BG", "");
            themePackage = PrefUtils.getStringPref("KEY_THEME", "");
            saveWallpaper(false);
            PrefUtils.setStringPref("KEY_THEME", getPackageName() + ":customtheme_");
            PrefUtils.setStringPref("KEY_KB_BG", getPackageName() + ":photo_wallpaper_" + System.currentTimeMillis());
        } else {
            keyboardBg = savedInstanceState.getString("orig_kb_bg");
            themePackage = savedInstanceState.getString("orig_theme");
            // The record travels as an Intent extra; setting the class loader lets the
            // PhotoWallpaper extra be unparceled.
            Intent holder = savedInstanceState.getParcelable("wallpaper_record");
            holder.setExtrasClassLoader(getClassLoader());
            wallpaperRecord = (PhotoWallpaper) holder.getExtras().get("KEY_CUSTOM_BG");
            // The parcel drops the id; put it back so cancel can still delete the draft row.
            if (wallpaperRecord != null && savedInstanceState.containsKey("wallpaper_id")) {
                wallpaperRecord.setId(savedInstanceState.getLong("wallpaper_id"));
            }
        }

        // Its keyboard setup happens in onResume.
        showKeyboardEditText = (EatBackKeyEditText)findViewById(R.id.show_keyboard_et);
    }

    /**
     * A back-key finish request shows the cached exit dialog, and Enter is consumed so the field
     * gets no new lines.
     */
    private void setupSoftInput(EatBackKeyEditText showKeyboardEditText) {
        showKeyboardEditText.setFocusable(true);
        showKeyboardEditText.setFocusableInTouchMode(true);
        showKeyboardEditText.requestFocus();
        showKeyboardEditText.setActivity(this);
        showKeyboardEditText.setOnFinishActivityListener(new EatBackKeyEditText.OnFinishActivityListener() {
            @Override
            public void onFinishRequested() {
                if (exitDialog == null) {
                    exitDialog = createExitDialog();
                    exitDialog.show();
                } else if (!exitDialog.isShowing()) {
                    exitDialog.show();
                }
            }
        });
        showKeyboardEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) showKeyboardEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(showKeyboardEditText, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSoftInput(showKeyboardEditText);
        // Preview mode 4 while in front; onPause resets it to -1.
        LatinIME.setPreviewMode(4);
    }


    @Override
    protected void onPause() {
        super.onPause();
        LatinIME.setPreviewMode(-1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("orig_kb_bg", keyboardBg);
        outState.putString("orig_theme", themePackage);
        // Wrapping the record in an Intent lets it be saved as one Parcelable entry.
        Intent holder = new Intent();
        holder.putExtra("KEY_CUSTOM_BG", wallpaperRecord);
        outState.putParcelable("wallpaper_record", holder);
        if (wallpaperRecord != null && wallpaperRecord.getId() != null) {
            outState.putLong("wallpaper_id", wallpaperRecord.getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_kbadjust_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home builds a new dialog each time rather than reusing exitDialog. Done inserts a new record
     * and finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            createExitDialog().show();
            return true;
        } else if (itemId == R.id.action_done) {
            saveWallpaper(true);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always builds a new record with a null id, the photo path, the current opacity and the
     * current time. It broadcasts only when isNew is true.
     */
    private void saveWallpaper(boolean isNew){
        wallpaperRecord = new PhotoWallpaper(null, wallpaperPath, keyOpacity, System.currentTimeMillis());
        ThemeDatabase.getInstance().insertWallpaper(wallpaperRecord, isNew);
        if(isNew) {
            broadcastWallpaperAction();
        }
    }

    /**
     * Opacity is stored in the record's keyColor and sent with the background opacity action.
     */
    public void setKeyOpacity(int keyOpacity) {
        this.keyOpacity = keyOpacity;
        wallpaperRecord.setKeyColor(this.keyOpacity);
        Intent intent = new Intent();
        intent.setAction("ACTION_CUSTOM_BG_KEY_OPACITY");
        intent.putExtra("KEY_CUSTOM_BG", wallpaperRecord);
        sendBroadcast(intent);
    }
    /**
     * Holds the latest dialog from createExitDialog; both button handlers dismiss through it.
     */
    AlertDialog confirmDialog = null;


    /**
     * OK inserts a new record and finishes. No discards the work, then broadcasts so listeners see
     * the restored prefs.
     */
    private AlertDialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.save_theme_before_exit));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                saveWallpaper(true);
                CustomWallpaperActivity.this.finish();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                // Deletes the row whose id wallpaperRecord holds, which after recreation is the id
                // restored from the saved state.
                if (wallpaperRecord != null) {
                    Log.d("tag", "onClick id:" + wallpaperRecord.getId());
                    ThemeDatabase.getInstance().deleteWallpaper(wallpaperRecord.getId());
                }
                // Falls back to the package name when both earlier prefs were empty.
                if (TextUtils.isEmpty(keyboardBg) && TextUtils.isEmpty(themePackage)) {
                    themePackage = getPackageName();
                }
                FileUtils.deleteFile(wallpaperPath);

                PrefUtils.setStringPref("KEY_KB_BG", keyboardBg);
                PrefUtils.setStringPref("KEY_THEME", themePackage);
                broadcastWallpaperAction();
                finish();
            }
        });
        confirmDialog = builder.create();
        return confirmDialog;
    }



    /**
     * Sends the background change broadcast; a NullPointerException is caught and its trace
     * printed.
     */
    private void broadcastWallpaperAction() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.pelvitix.setting.custom_bg_action");
            sendBroadcast(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

}
