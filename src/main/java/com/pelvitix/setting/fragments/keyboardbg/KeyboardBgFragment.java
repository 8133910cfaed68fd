/*
 * Lets the user pick a keyboard background from a three-column grid whose items are read from the
 * "buildin_kb_backgrounds" array and stored under the "KEY_KB_BG" key. A "Photo wallpaper" entry
 * of plugin type -4 heads the grid. Tapping it opens a camera-or-gallery dialog. The captured or
 * chosen image comes back through onActivityResult, is cropped with UCrop to the keyboard's size,
 * and the cropped file is passed to CustomWallpaperActivity. The field cameraImageUri carries the
 * working image file through these steps and is deleted and cleared when a step is cancelled. A
 * broadcast receiver, registered in onCreateView and removed in onDestroy, refreshes the list when
 * a custom background is saved.
 */
package com.pelvitix.setting.fragments.keyboardbg;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.resources.PrefUtils;

import com.android.inputmethod.latin.utils.ScreenUtils;
import com.ixlefen.setting.SettingsHelper;
import com.fenvilin.keyboard.R;
import com.pelvitix.setting.CustomWallpaperActivity;
import com.pelvitix.setting.FileUtils;
import com.pelvitix.setting.fragments.template.PlusFragment;
import com.pelvitix.setting.fragments.template.PlusViewHolder;
import com.pelvitix.setting.fragments.template.PluginItem;
import com.pelvitix.setting.fragments.template.ItemViewHolder;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.log.DebugLog;

import java.io.File;

public class KeyboardBgFragment extends PlusFragment<PluginItem> {
    /**
     * Working image file shared by the whole photo flow: the camera writes to it, UCrop writes its
     * result to it, and the crop result path is read from it. openCamera and startCrop set it;
     * deleteTempImage deletes the file and nulls it.
     */
    private Uri cameraImageUri;

    /**
     * Non-null only while registered with the activity, so the check in onCreateView stops a
     * recreated view from registering a second receiver.
     */
    BgUpdateReceiver updateReceiver;

    /**
     * Refreshes the adapter whenever "com.pelvitix.setting.custom_bg_action" is broadcast, so a
     * background saved elsewhere shows up in the list.
     */
    private class BgUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DebugLog.verbose("update bg onReceive");
            if (adapter != null) {
                adapter.refreshItems();
            }
        }
    }

    @Override
    protected Class<PluginItem> getItemClass() {
        return PluginItem.class;
    }

    @Override
    protected void loadInstalledItems() {
        super.loadInstalledItems();
        // After the base load, the first installed item is marked as not the default. On an empty
        // list, get(0) throws IndexOutOfBoundsException.
        installedItems.get(0).isDef = false;
    }


    @Override
    protected int getAdItemPadding() {
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_item_16_padding);
    }

    protected String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public PlusViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // view types 1 and 2 are handled by the base fragment
        if (viewType != 1 && viewType != 2) {
            // Type -4 is the photo entry built in onPreload and gets the customize layout. Every
            // other type except 1 and 2 uses the plain item layout.
            int layout = viewType == -4 ? R.layout.settings_customize_keyboard_bg
                    : R.layout.settings_keyboard_bg_item;
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new KeyboardBgHolder(this, viewType, v);
        }
        return super.createViewHolder(parent, viewType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (updateReceiver == null) {
            updateReceiver = new BgUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelvitix.setting.custom_bg_action");
            // The receiver is registered on the activity, so onDestroy must unregister it through
            // the same activity.
            getActivity().registerReceiver(updateReceiver,filter);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onItemClick(int pos, final ItemViewHolder holder) {
        final PluginItem item = adapter.items.get(pos);
        // The photo entry never becomes a selection. It only opens the source chooser, and the
        // preference flag records that the feature has been used.
        if (item.pluginType == -4) {
            DebugLog.verbose("已使用过photo keyboard功能");
            PrefUtils.setBooleanPref("key_local_push_flag_photo_keyboard", true);
            showImageSourceDialog();
        } else {
            super.onItemClick(pos, holder);
        }
    }

    /**
     * The dialog is shown before its listeners are attached. Each option launches its picker first
     * and then dismisses the dialog.
     */
    private void showImageSourceDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_image_source, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view);
        dialog.show();
        view.findViewById(R.id.source_camera_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.source_photo_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                dialog.dismiss();
            }
        });

    }

    @Override
    protected boolean selectItem(int pos, PluginItem item, boolean withEffect) {
        // KEY_THEME is set to "<package name>:customtheme_" only when the base accepts the
        // selection. If the fragment has no context, it still reports true but skips the write.
        if (super.selectItem(pos, item, withEffect)) {
            Context cxt = getContext();
            if (cxt == null) {
                return true;
            }
            PrefUtils.setStringPref("KEY_THEME", cxt.getPackageName() + ":customtheme_");
            return true;
        }
        return false;
    }


    @Override
    protected void onPreload() {
        // The photo entry is inserted at index 0 so it heads the grid. It is marked installed and
        // stamped with the current time as firstInstallTime.
        if (installedItems == null) return;
        PluginItem item = new PluginItem();
        item.displayName = "Photo wallpaper";
        item.pluginContext = getActivity();
        item.pluginType = -4;
        item.installed = true;
        item.isShowCustomHint = true;
        item.firstInstallTime = System.currentTimeMillis();
        installedItems.add(0, item);

    }

    private void openGallery() {
        try {
            // The result returns under request code 1. If no app handles GET_CONTENT, the error is
            // only logged.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            // The output file is named "keyboardbg_" plus the current milliseconds. The camera app
            // receives a FileProvider content URI for it, plus a write grant, and returns under
            // request code 2.
            cameraImageUri = FileUtils.createThemeImageUri(getActivity(), getFilePrefix() + System.currentTimeMillis());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                    "com.fenvilin.keyboard.fileprovider", new File(cameraImageUri.getPath())));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, 2);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // With no camera app, the file just created is removed again.
            FileUtils.deleteFile(FileUtils.uriToPath(getActivity(), cameraImageUri));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Nulling the field lets a later onCreateView
        // register again.
        if(updateReceiver != null)
        {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    private void launchUCrop(Uri sourceUri, Uri destUri) {
        // The crop frame matches the keyboard: its height is the keys plus the top bar,
        // and its width is the screen width.
        int keyboardHeight = (int) (getResources().getDimension(R.dimen.keyboard_height)
                * SettingsHelper.getKeyboardHeight(getActivity())) + ScreenUtils.getBarHeight(getActivity());
        // Example: a keyboard_height of 200 px and a height setting of 1.2 give 240, and a 60 px
        // bar makes 300. On a 1080 px wide screen the ratio is then 1080:300 and the result is at
        // most 1080 by 300.
        int keyboardWidth = ScreenUtils.getScreenWidth(getActivity());
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.primary_color));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.primary_color_dark));
        options.setHideBottomControls(true);
        // All three gesture tabs allow only scaling, and the bottom controls are hidden, so
        // rotation is not offered.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.SCALE, UCropActivity.SCALE);
        options.setToolbarTitle(getString(R.string.crop));


        // Passing the fragment routes the crop result to this fragment's onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destUri)
                .withAspectRatio(keyboardWidth, keyboardHeight)
                .withOptions(options)
                .withMaxResultSize(keyboardWidth, keyboardHeight)
                .start(getActivity(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("KeyboardBgFragment", "onActivityResult requestCode: " + requestCode);
        // For the camera case this is the captured file; for the crop case it is the crop
        // destination.
        Uri imageUri = cameraImageUri;
        switch (requestCode) {
            case 1: // ALBUM
                if (resultCode == getActivity().RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                } else {
                    // Any cancelled step deletes and forgets the working file.
                    deleteTempImage();
                }
                break;
            case 2: // CAMERA
                if (resultCode == getActivity().RESULT_OK) {
                    if (imageUri != null) {
                        try {
                            // The decode sits in a try that catches OutOfMemoryError, so an
                            // oversized photo shows a toast and is not cropped. Otherwise the
                            // media scanner is told about the file, and the crop overwrites it in
                            // place, since source and destination are the same URI.
                            BitmapFactory.decodeFile(imageUri.getPath());
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                            launchUCrop(imageUri, imageUri);
                        } catch (OutOfMemoryError e) {
                            Toast.makeText(getActivity(), "The picture is too large", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    deleteTempImage();
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == getActivity().RESULT_OK) {
                    if (imageUri != null) {
                        // The fragment does not apply the wallpaper itself. It hands the cropped
                        // file's path to CustomWallpaperActivity as "wallpaper_path".
                        Intent intent = new Intent(getActivity(), CustomWallpaperActivity.class);
                        intent.putExtra("wallpaper_path", FileUtils.uriToPath(getActivity(), imageUri));
                        startActivity(intent);
                    }
                } else {
                    deleteTempImage();
                }
                break;

            default:
                break;
        }


    }

    /**
     * Clearing the field as well keeps a later result from reusing a deleted file.
     */
    private void deleteTempImage() {
        if (cameraImageUri != null) {
            File temp = new File(cameraImageUri.getPath());
            if (temp.exists()) {
                temp.delete();
            }
            cameraImageUri = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // There are four routes. A media document ID such as "image:42" becomes the query "_id=42"
        // on external images. A numeric download ID is appended to the public downloads URI. Other
        // content URIs are queried as they are, and file URIs give their path directly. Any other
        // URI leaves imagePath null, and startCrop then does nothing.
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A download document ID is parsed as a number; a non-numeric ID leaves
                // imagePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        Log.d("KeyboardBgFragment", "handleImageOnKitKat: imagePath:" + imagePath);
        startCrop(imagePath);
    }

    private void handleImageBeforeKitKat(Intent data) {
        // Below KitKat, the returned URI is queried as it is for its DATA column.
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String imagePath = getDataColumn(uri, null);
        Log.d("KeyboardBgFragment", "handleImageOnKitKat: imagePath:" + imagePath);
        startCrop(imagePath);
    }

    private void startCrop(String imagePath) {
        // A null path ends the flow silently. Otherwise a fresh destination file is created, so
        // the crop never writes over the gallery image.
        if (imagePath != null) {
            cameraImageUri = FileUtils.createThemeImageUri(getActivity(), getFilePrefix() + System.currentTimeMillis());
            launchUCrop(FileUtils.fileToUri(new File(imagePath), getActivity()), cameraImageUri);
        }
    }

    /**
     * Returns the DATA column of the first matching row, or null when there is no cursor, no rows,
     * or an IllegalStateException. The cursor is always closed.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        // No projection is given, so every column is returned and DATA is looked up by name.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    protected String getValueSeparator() {
        return "-";
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    /**
     * Prefix for the image files this fragment creates, reused as the settings prefix by
     * getSettingPrefix.
     */
    protected String getFilePrefix() {
        return "keyboardbg_";
    }

    @Override
    protected String getArrayResName() {
        return "buildin_kb_backgrounds";
    }

    @Override
    public int getPrimaryColorRes() {
        return R.color.kbbg_primary_color;
    }

    @Override
    public int getSecondaryColorRes() {
        return R.color.kbbg_primary_color_dark;
    }

    public int getColumns() {
        return 3;
    }

    @Override
    protected boolean shouldSelectDefault() {
        return false;
    }

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    protected String getKey() {
        return "KEY_KB_BG";
    }

    @Override
    public String getName() {
        return "keyboardbg";
    }

    @Override
    public int getTabIndex() {
        return 4;
    }

    @Override
    protected String getSettingPrefix() {
        return getFilePrefix();
    }

    @Override
    protected String[] getSettingNames() {
        return null;
    }

    @Override
    protected int getMaxVisibleItems() {
        return 1;
    }

    @Override
    protected boolean isValidPackage(String value) {
        return false;
    }

}
