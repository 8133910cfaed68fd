package com.ixlefen.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;
import com.ixlefen.network.beans.DownloadRequestBean;
import com.hzy.lib7z.Un7Zip;
import com.pelvitix.setting.KeyboardSettingsActivity;

import app.log.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class DictDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case DownloadManager.ACTION_VIEW_DOWNLOADS:
                DebugLog.log("显示 ACTION_VIEW_DOWNLOADS");
                break;
            case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                // Defaults to -1 when the extra is absent; the id is only logged.
                long idFilhaSelecionada = intent.getLongExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, -1);
                DebugLog.log("当前点击下载任务的id为------------》" + idFilhaSelecionada);
                // startActivities needs API 16; below that, a click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    DebugLog.log("启动词库列表Activity");
                    Intent i1 = new Intent(context, KeyboardSettingsActivity.class);
                    // Only the first intent needs NEW_TASK since the receiver context has no task;
                    // the dictionary list opens on top of settings so Back returns to it.
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent i2 = new Intent(context, DictionarySettingsActivity.class);
                    context.startActivities(new Intent[]{i1, i2});
                }
                break;
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // A missing id gives -1, which getDownloadById queries and normally finds no row
                // for.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadRequestBean request = DictDownloadObserver.getDownloadById(context, downloadId);
                if (request == null) {
                    DebugLog.log("无记录-----》" + downloadId);
                    return;
                }


                int status = request.getStatus();
                String uri = request.getUri();
                String local_filename = request.getLocal_filename();
                String local_uri = request.getLocal_uri();
                String localString = request.getLocal();


                DebugLog.log("当前id下载任务已经完成，可以查询下载相关信息了------------》" + DictionaryLocaleUtils.parseLocale(localString).getDisplayName(Locale.CHINA) + " " + status + " " + downloadId + " " + uri + " " + local_filename + " " + DownloadUtils.getLocaleFromUri(uri));

                if (status == DownloadManager.STATUS_SUCCESSFUL && uri != null) {

                    String dictDir = DownloadUtils.getDictDir(context);


                    boolean isSuccess = false;
                    // From Android N the archive is opened through its content URI as a file
                    // descriptor; older versions extract from the file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (local_uri != null) {
                            ParcelFileDescriptor afd = null;
                            try {
                                afd = context.getContentResolver().openFileDescriptor(Uri.parse(local_uri), "r");
                                if (afd != null) {
                                    int fd = afd.getFd();
                                    // The descriptor is closed only on this path; an exception
                                    // from extraction would skip the close.
                                    isSuccess = Un7Zip.w(fd, dictDir);

                                    try {
                                        afd.close();
                                    } catch (IOException e) {
                                        // a failed close does not change the result
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                // the archive is gone; the result stays false
                            }


                        }
                    } else {
                        if (local_filename != null) {
                            isSuccess = Un7Zip.aW(local_filename, dictDir);
                        }
                    }

                    DebugLog.log("是否解压成功----》" + isSuccess);


                    // Cleanup runs whether or not extraction worked.
                    DownloadUtils.cleanUp(context);


                    if (isSuccess) {
                        // Sent locally, so only receivers in this process see the new locale.
                        Intent down_success = new Intent("ACTION_DICT_DOWNLOADED_AND_DECOMPRESSED");
                        down_success.putExtra("EXTRA_LOCALE", localString);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(down_success);
                    }

                }
                break;
        }

    }
}
