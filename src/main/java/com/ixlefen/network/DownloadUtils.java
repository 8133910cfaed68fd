package com.ixlefen.network;

import android.app.DownloadManager;
import android.content.Context;

import com.ixlefen.network.beans.DownloadRequestBean;

import java.io.File;

/**
 * Paths and bookkeeping of dictionary downloads: a dictionary archive is named by its locale
 * ("<base>/en_us.7z") and is extracted into the app's dictionary folder.
 */
public class DownloadUtils {

    /** The locale part of a dictionary archive URL, e.g. "en_us" for ".../en_us.7z"; null for null. */
    public static String getLocaleFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return (dot >= 0 ? name.substring(0, dot) : name).toLowerCase();
    }

    public static String getDictDir(Context context) {
        File dir = new File(context.getFilesDir(), "dicts");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Removes finished dictionary downloads, record and archive, from DownloadManager. */
    public static void cleanUp(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (DownloadRequestBean bean : DictDownloadObserver.getAllDownloads(context)) {
            if (bean.getStatus() == DownloadManager.STATUS_SUCCESSFUL || bean.getStatus() == DownloadManager.STATUS_FAILED) {
                downloadManager.remove(bean.getId());
            }
        }
    }
}
