/*
 * Tracks one DownloadManager download and offers static queries over the download table. The
 * constructor registers the observer on the downloads content URI and creates a receiver that
 * unregisters both when the dictionary settings close action arrives. Each change notification
 * re-reads the tracked row, broadcasts it as a DownloadRequestBean, and stops observing once the
 * row is gone, failed or successful. The static helpers share readDownloadInfo, which turns the
 * cursor's current row into a bean.
 */
package com.ixlefen.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.ixlefen.network.beans.DownloadRequestBean;

import app.log.DebugLog;

import java.util.LinkedList;
import java.util.List;

public class DictDownloadObserver extends ContentObserver {


    /**
     * Observed with descendants enabled, so a change to any single download row under this URI
     * also triggers onChange, not only the tracked one.
     */
    private static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
    private Context mContext;
    private long downloadId;
    private ContentResolver mContentResolver;

    /**
     * Registration happens in the constructor, so building an instance is enough to start both the
     * observer and the close receiver.
     */
    public DictDownloadObserver(Handler handler, Context context, long downloadId) {
        super(handler);
        mContext = context;
        this.downloadId = downloadId;
        mContentResolver = context.getContentResolver();
        mContentResolver.registerContentObserver(downloadsUri, true, this);
        new DictionarySettingsCloseReceiver(context);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The row is re-queried on each change because the notification does not say which
        // download changed or what its new state is.
        DownloadRequestBean downloadRequestBean = getDownloadById(mContext, downloadId);
        // Null means a zero id, no cursor or no matching row, for example after the download was
        // removed, so observing stops.
        if (downloadRequestBean == null) {
            DebugLog.log("空");
            mContentResolver.unregisterContentObserver(this);
            return;
        }


        Intent updateIntent = new Intent();
        updateIntent.setAction("com.ixlefen.network.DictDownloadObserver.action.dict_download");
        updateIntent.putExtra("dict_bean", downloadRequestBean);
        mContext.sendBroadcast(updateIntent);


        // Paused, pending, running and any other status keep the observer registered; only failed
        // and successful end it.
        switch (downloadRequestBean.getStatus()) {
            case DownloadManager.STATUS_PAUSED:
                break;
            case DownloadManager.STATUS_PENDING:
                break;
            case DownloadManager.STATUS_FAILED:
                mContentResolver.unregisterContentObserver(this);
                break;
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                mContentResolver.unregisterContentObserver(this);
                break;
        }
    }


    /**
     * Removes at most one download: the first dictionary download from getAllDownloads whose
     * stored locale equals the lowercased argument. Removing it through DownloadManager drops its
     * row, so a later getDownloadById for that id returns null.
     */
    public static void removeDownloadByLocale(Context context, String local) {

        List<DownloadRequestBean> downloads = getAllDownloads(context);
        for (DownloadRequestBean downloadRequestBean : downloads) {
            // local must not be null whenever the list has entries, since toLowerCase is called on
            // it for each comparison.
            if (TextUtils.equals(downloadRequestBean.getLocal(), local.toLowerCase())) {
                DebugLog.log("下载完成，移除downloadId记录---》" + local + " " + LocaleUtils.constructLocaleFromString(local).getDisplayName());
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadRequestBean.getId());
                return;
            }
        }
    }

    public static DownloadRequestBean getDownloadById(Context context, long downloadId) {
        if (context == null) return null;
        // Zero is treated as no download; the receiver's default of -1 is not caught here but
        // matches no row, so it also ends up returning null below.
        if (downloadId == 0) return null;
        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor query = downloadManager.query(filterById);
        if (query == null) {
            return null;
        }
        // An empty result is closed here; a found row is closed inside readDownloadInfo because
        // closeCursor is true.
        if (!query.moveToFirst()) {
            query.close();
            return null;
        }
        return readDownloadInfo(query, true);
    }

    /**
     * Reads the cursor's current row without moving it; with closeCursor false the caller keeps
     * ownership and must close the cursor itself.
     */
    private static DownloadRequestBean readDownloadInfo(Cursor cursor, boolean closeCursor) {


        final String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        final long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        final String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        final String description =
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        final String type =
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

        int total_size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // A total of 0 is stored as -1, so a bean never carries 0 as its size.
        if (total_size == 0) {
            total_size = -1;
        }
        final int totalBytes = total_size;
        final String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        String local_filename = null;
        // Reading the local filename column can throw, so a failure is logged and leaves it null
        // while the rest of the row is still read.
        try {
            local_filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        final int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        final int bytes_downloaded_so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        final long last_modified_timestamp = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
        final String mediaprovider_uri = cursor.getString(cursor.getColumnIndex("mediaprovider_uri"));

        if (closeCursor) cursor.close();

        DownloadRequestBean downloadRequestBean = new DownloadRequestBean();


        // The locale is derived from the download URI and stored as text via String.valueOf;
        // removeDownloadByLocale compares against this value.
        downloadRequestBean.setLocal(String.valueOf(DownloadUtils.getLocaleFromUri(uri)));
        downloadRequestBean.setUri(uri);
        downloadRequestBean.setId(id);
        downloadRequestBean.setTitle(title);
        downloadRequestBean.setMedia_type(type);
        downloadRequestBean.setDescription(description);
        downloadRequestBean.setTotal_size_bytes(totalBytes);
        downloadRequestBean.setLocal_uri(local_uri);
        downloadRequestBean.setLocal_filename(local_filename);
        downloadRequestBean.setStatus(status);
        downloadRequestBean.setReason(reason);
        downloadRequestBean.setBytes_downloaded_so_far(bytes_downloaded_so_far);
        downloadRequestBean.setLast_modified_timestamp(last_modified_timestamp);
        downloadRequestBean.setMediaprovider_uri(mediaprovider_uri);


        return downloadRequestBean;
    }

    public static List<DownloadRequestBean> getAllDownloads(Context context) {
        List<DownloadRequestBean> downloadRequestBeans = new LinkedList<>();
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return downloadRequestBeans;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return downloadRequestBeans;
        }

        // 如果 DownloadManager 中的请求为空,没必要继续执行
        if (cursor.getCount() == 0) {
            cursor.close();
            DebugLog.log("DownloadManager中请求为空cursor.getCount()==0");
            return downloadRequestBeans;
        }

        // Only rows whose URI contains the dictionary base URL are kept, so other downloads are
        // left out; each kept row is read with closeCursor false so the loop can go on.
        String baseUrl = NetworkUtils.getDictBaseUrl();
        do {
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if (uri.contains(baseUrl)) {
                downloadRequestBeans.add(readDownloadInfo(cursor, false));
            }
        } while (cursor.moveToNext());
        cursor.close();
        return downloadRequestBeans;
    }


    /**
     * 词典广播接收
     */
    public class DictionarySettingsCloseReceiver extends BroadcastReceiver {
        private Context mContext;

        public DictionarySettingsCloseReceiver(Context context) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.inputmethod.dictionarypack.DictionarySettingsFragment.action_close");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.android.inputmethod.dictionarypack.DictionarySettingsFragment.action_close":
                    // Both registrations are dropped together, so after the settings screen closes
                    // no further dict_download broadcasts come from this observer, even if the
                    // download is still running.
                    mContext.unregisterReceiver(this);
                    mContentResolver.unregisterContentObserver(DictDownloadObserver.this);
                    break;
            }

        }
    }
}
