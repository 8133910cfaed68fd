package com.ixlefen.panel.views.tabs.gif;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network state and the sender of media files (GIFs, stickers) into the app being typed in.
 */
public class NetworkUtils {

    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends the file at path (type 2 = GIF) to the editor. In WeChat a watermarked copy is sent.
     * The editor gets it as rich content when it accepts the mime type, else through a share
     * intent to its package.
     */
    public static boolean commitFile(Context context, int type, String path) {
        if (context == null || path == null || !new File(path).exists()) {
            return false;
        }
        String mimeType = type == 2 ? "image/gif" : "image/png";
        if (type == 2 && !path.endsWith(".gif")) {
            // Glide keeps downloads under names without an extension.
            path = copyToGifCache(context, path);
            if (path == null) {
                return false;
            }
        }
        if (type == 2 && WatermarkGifEncoder.isWeChatInputActive(context)) {
            WatermarkGifEncoder encoder = new WatermarkGifEncoder(context, 0, true, 0);
            if (encoder.encodeGif(1, path)) {
                path = WatermarkGifEncoder.encodedPath(path, true, 0);
            }
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, new File(path));
        EditorInfo editorInfo = null;
        InputConnection ic = null;
        if (context instanceof InputMethodService) {
            editorInfo = ((InputMethodService) context).getCurrentInputEditorInfo();
            ic = ((InputMethodService) context).getCurrentInputConnection();
        }
        if (editorInfo != null && ic != null && acceptsMimeType(editorInfo, mimeType)) {
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                context.grantUriPermission(editorInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            InputContentInfoCompat content = new InputContentInfoCompat(uri,
                    new ClipDescription(new File(path).getName(), new String[]{mimeType}), null);
            if (InputConnectionCompat.commitContent(ic, editorInfo, content, flags, null)) {
                return true;
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (editorInfo != null && editorInfo.packageName != null) {
            intent.setPackage(editorInfo.packageName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /** Copies a GIF to <external files>/gifCache/<name>.gif (cleared with the GIF tab). */
    private static String copyToGifCache(Context context, String path) {
        File dir = new File(context.getExternalFilesDir(""), "gifCache");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, new File(path).getName() + ".gif");
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target.getPath();
    }

    private static boolean acceptsMimeType(EditorInfo editorInfo, String mimeType) {
        for (String accepted : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(mimeType, accepted)) {
                return true;
            }
        }
        return false;
    }
}
