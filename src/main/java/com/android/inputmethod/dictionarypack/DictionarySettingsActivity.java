/*
 * Lists one row per distinct locale of the enabled subtypes and keeps the adapter rows and the
 * locales list in the same order, so a row's position is its locale's index. The rows are rebuilt
 * by refresh() on creation, after each download is enqueued and whenever either receiver channel
 * delivers an event. A tap enqueues the locale's archive with the system DownloadManager and hands
 * the download id to a DictDownloadObserver. The receivers registered in onCreate are unregistered
 * in onDestroy, which also broadcasts ACTION_CLOSE.
 */
package com.android.inputmethod.dictionarypack;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.SubtypeManager;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.DictDownloadObserver;
import com.ixlefen.network.DownloadUtils;
import com.ixlefen.network.NetworkUtils;
import com.ixlefen.network.beans.DownloadRequestBean;

import android.view.inputmethod.InputMethodSubtype;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dictionary list: one row per locale of the enabled subtypes, marked downloaded once
 * "main_<locale>.dict" is in the dictionary folder and downloading while its download runs; a tap
 * downloads "<dict base>/<locale>.7z", which DictDownloadReceiver extracts. Closing the screen
 * sends DictionarySettingsFragment.action_close, which stops the download observers.
 */
public class DictionarySettingsActivity extends Activity {
    /**
     * Sent by onDestroy as a plain, not local, broadcast, so receivers must match this exact
     * string.
     */
    static final String ACTION_CLOSE = "com.android.inputmethod.dictionarypack.DictionarySettingsFragment.action_close";

    /**
     * Lowercased locales in row order; onItemClick indexes it with the adapter position, so
     * refresh() must clear and fill it in step with the adapter.
     */
    private final List<String> locales = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Any event on either channel only rebuilds the rows, so the receiver never needs to know
     * which channel sent it.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dictionary_settings_title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(locales.get(position));
            }
        });
        setContentView(list);
        // The same receiver listens on a global action and, through LocalBroadcastManager, on a
        // local one.
        registerReceiver(updateReceiver, new IntentFilter("com.ixlefen.network.DictDownloadObserver.action.dict_download"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("ACTION_DICT_DOWNLOADED_AND_DECOMPRESSED"));
        refresh();
    }

    /** Rebuilds the rows from the enabled subtypes and the dictionary downloads. */
    void refresh() {
        // init runs before getInstance on every refresh, and the subtypes are refreshed before
        // they are read.
        SubtypeManager.init(this);
        SubtypeManager subtypeManager = SubtypeManager.getInstance();
        subtypeManager.refreshSubtypes();
        List<DownloadRequestBean> downloads = DictDownloadObserver.getAllDownloads(this);
        locales.clear();
        adapter.clear();
        for (InputMethodSubtype subtype : subtypeManager.getSubtypes(this, true)) {
            // Locales are lowercased before the duplicate check and the file lookup: subtypes
            // "en_US" and "en_us" give one row, checked against "main_en_us.dict" in the
            // dictionary folder.
            String locale = subtype.getLocale().toLowerCase();
            if (locales.contains(locale)) {
                continue;
            }
            locales.add(locale);
            String row = LocaleUtils.constructLocaleFromString(locale).getDisplayName();
            if (new File(DownloadUtils.getDictDir(this), "main_" + locale + ".dict").exists()) {
                row += " - " + getString(R.string.dictionary_downloaded);
            }
            // A locale gets " - downloading" once for each of its downloads that is neither
            // successful nor failed (pending, running or paused), so two such downloads add it
            // twice, and a row can show both downloaded and downloading.
            for (DownloadRequestBean bean : downloads) {
                if (locale.equals(DownloadUtils.getLocaleFromUri(bean.getUri()))
                        && bean.getStatus() != DownloadManager.STATUS_SUCCESSFUL
                        && bean.getStatus() != DownloadManager.STATUS_FAILED) {
                    row += " - " + getString(R.string.dictionary_downloading);
                }
            }
            adapter.add(row);
        }
    }

    private void download(String locale) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // For locale "en_us" the request fetches the base URL joined directly with "en_us.7z" and
        // saves it as en_us.7z in the app's external files folder.
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(NetworkUtils.getDictBaseUrl() + locale + ".7z"))
                .setTitle(LocaleUtils.constructLocaleFromString(locale).getDisplayName())
                .setDescription(getString(R.string.dictionary_settings_title))
                .setDestinationInExternalFilesDir(this, null, locale + ".7z");
        long downloadId = downloadManager.enqueue(request);
        // The observer gets a Handler on the calling thread's looper (taps arrive on the main
        // thread) and the application context rather than this activity; refreshing right after
        // the enqueue lets the new download be found by the row query.
        new DictDownloadObserver(new Handler(), getApplicationContext(), downloadId);
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreate are undone before ACTION_CLOSE goes out.
        unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        sendBroadcast(new Intent(ACTION_CLOSE));
        super.onDestroy();
    }
}
