package com.ixlefen.panel.views.tabs.gif;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.rate.AppComponents;

import java.io.File;

/**
 * Sends a PNG image file to the app being typed into. execute(path) commits it into the editor
 * when the editor accepts images (the context must then be the keyboard service), and otherwise
 * shares it to that app; execute(path, "wechat") always shares, for apps that take images only
 * through a share.
 */
public class ShareImageTask extends AsyncTask<String, Void, Uri> {
    static final String AUTHORITY = "com.fenvilin.keyboard.fileprovider";
    static final String MIME_TYPE = "image/png";

    private final Context context;
    private boolean shareOnly;

    public ShareImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Uri doInBackground(String... params) {
        shareOnly = params.length > 1 && TextUtils.equals("wechat", params[1]);
        File file = new File(params[0]);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            return;
        }
        if (!shareOnly && commit(uri)) {
            return;
        }
        share(uri);
    }

    private boolean commit(Uri uri) {
        if (!(context instanceof InputMethodService)) {
            return false;
        }
        InputMethodService ime = (InputMethodService) context;
        InputConnection ic = ime.getCurrentInputConnection();
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (ic == null || editorInfo == null) {
            return false;
        }
        boolean accepted = false;
        for (String type : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(MIME_TYPE, type)) {
                accepted = true;
                break;
            }
        }
        if (!accepted) {
            return false;
        }
        InputContentInfoCompat content = new InputContentInfoCompat(uri,
                new ClipDescription("image", new String[]{MIME_TYPE}), null);
        return InputConnectionCompat.commitContent(ic, editorInfo, content,
                InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    private void share(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(AppComponents.editorPackageName)) {
            intent.setPackage(AppComponents.editorPackageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
