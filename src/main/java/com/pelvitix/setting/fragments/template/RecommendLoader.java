/*
 * Supplies the recommended plugin list for a given name. A background AsyncTask reads the config
 * from a cached network JSON file, falling back to a bundled asset, parses it into PluginItems and
 * hands them to the callback. When the last fetch is at least a minute old or never happened, a
 * separate thread also posts a request to the server. On a usable reply, that thread sends the
 * parsed items through ResultHandler as a second delivery and rewrites the cache, which later
 * loads then prefer. listener and cacheDir are shared state set by load.
 */
package com.pelvitix.setting.fragments.template;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.app.application.MainApp;

import app.ime.AppSingletons;

import json.JsonException;

import app.theme.ThemeManager;

import com.ixlefen.network.JsonMapper;
import com.ixlefen.network.NetworkConfig;

import app.resources.AppStoreHelper;
import app.resources.PrefUtils;
import app.resources.ObjectFileStore;

import app.log.DebugLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendLoader implements RecommendSource{

    /**
     * Keeps only a weak reference to the loader. It acts only on messages with what == 1, which
     * fetchRemoteList sends, and drops them once the loader is gone.
     */
    protected static final class ResultHandler extends WeakRefHandler<RecommendLoader> {
        private ResultHandler(RecommendLoader r) {
            super(r);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                RecommendLoader r = getOwnerInstance();
                if (r == null) return;
                LinkedList<PluginItem> linkedList = (LinkedList<PluginItem>) msg.obj;
                r.listener.onLoaded(linkedList);
            }
        }
    }

    /**
     * Replaced on every load; both the task result and any later network message go to the most
     * recent callback.
     */
    private RecommendCallback listener;

    protected WeakRefHandler handler = new ResultHandler(this);

    /**
     * Sets listener and cacheDir before starting the task, and writeCacheFile depends on cacheDir
     * being set first. The task runs on the executor shared through AppSingletons.
     */
    @Override
    public void load(String pg, RecommendCallback callback) {
        this.listener = callback;
        cacheDir = MainApp.getContext().getFilesDir() + "/network_json";
        FetchTask fetchTask = new FetchTask();
        fetchTask.executeOnExecutor(AppSingletons.INSTANCE.getExecutor(), pg);
    }

    /**
     * Fetching happens on a background thread; onPostExecute delivers the result on the main
     * thread, as AsyncTask does.
     */
    private class FetchTask extends AsyncTask<String, Void, List<PluginItem>> {
        @Override
        protected List<PluginItem> doInBackground(String... objects) {
            return fetch(objects);
        }

        @Override
        protected void onPostExecute(List<PluginItem> result) {
            deliver(result);
        }

        /**
         * Uses only the first argument. The remote fetch is started without waiting, so the list
         * returned here always comes from local config. A missing config or any exception yields
         * an empty list.
         */
        protected List<PluginItem> fetch(String... selfName){
            try {
                PluginConfig pluginConfig = loadPluginConfig(MainApp.getContext(),selfName[0]);
                if (pluginConfig != null){
                    // The throttle key is per name, for example "KEY_NETWORK_TIME" + "themes".
                    if(isFetchDue("KEY_NETWORK_TIME" + selfName[0])){
                        fetchRemoteList(selfName[0], pluginConfig.getVer());
                    }
                    return parseItems(pluginConfig);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return new LinkedList<>();
        }

        protected void deliver(List<PluginItem> linkedList){
            listener.onLoaded(linkedList);
        }
    }

    /**
     * A cached file that parses wins over the asset "plugs/<name>.json". Returns null when no
     * text parses.
     */
    public static PluginConfig loadPluginConfig(Context context, String selfName) {
        PluginConfig pluginConfig = null;
        String configPath = selfName + ".json";
        String configJson;
        boolean fromCache = cacheFileExists(context, configPath);
        if (fromCache) {
            configJson = readCacheFile(context, configPath);
        } else {
            configJson = readAssetFile(context, "plugs/" + configPath);
        }
        try {
            pluginConfig = JsonMapper.getInstance().fromJson(configJson, PluginConfig.class);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        // A cache file decides the source just by existing. If its contents fail to parse to a
        // config, the bundled asset is tried as a second attempt.
        if (pluginConfig == null && fromCache) {
            try {
                pluginConfig = JsonMapper.getInstance().fromJson(readAssetFile(context, "plugs/" + configPath), PluginConfig.class);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return pluginConfig;
    }

    /**
     * The same files-dir "/network_json" directory that readCacheFile and cacheFileExists compute
     * from the context.
     */
    private String cacheDir;

    /**
     * Turns each config entry into a PluginItem, resolving every relative URL against urlBase. The
     * lock map stored under "FILE_LOCK_PLUS" maps an entry's pn to the package that unlocks it. An
     * exception stops the loop, and the items built so far are returned.
     */
    private List<PluginItem> parseItems(PluginConfig pluginConfig) {
        List<PluginItem> linkedList = new LinkedList<>();
        try {
            String jsonLockList = ObjectFileStore.readPref(MainApp.getContext(), "FILE_LOCK_PLUS");
            Map<String, String> lockPacks = null;
            if (!TextUtils.isEmpty(jsonLockList)) {
                lockPacks = JsonMapper.getInstance().fromJson(jsonLockList, Map.class);
            }
            StringBuilder imageUrl = new StringBuilder();
            for ( PluginConfig.PluginEntry pi : pluginConfig.getList()) {
                // The builder is reused, so it is emptied first or the previous entry's URL would
                // be prefixed.
                imageUrl.setLength(0);
                String urlBase = pluginConfig.getUrlBase();
                String pn = pi.getPn();
                String iconurl = pi.getIconurl();
                boolean prompt = pi.isPrompt();
                String imgurl = pi.getImgurl();
                String name = pi.getName();
                String mp4Url = pi.getMp4url();
                // Non-ad entries get pn + "_" as their prefix, for example "abc" gives "abc_". Ad
                // entries get "" instead.
                String settingPrefix = pn + "_";
                PluginItem pluginItem = new PluginItem();
                imageUrl.append(urlBase);
                imageUrl.append(imgurl);
                if (pi.getAd()){
                    pluginItem.initRecommend(MainApp.getContext(),name, pn, "", imageUrl.toString(), true);
                } else {
                    pluginItem.initRecommend(MainApp.getContext(),name, pn, settingPrefix, imageUrl.toString(), false);
                }

                String pack = null;
                // pack is assigned inside the condition. For example, with map {"abc":"x.y"} entry
                // "abc" gets unlockPackName "x.y", and an absent or empty value leaves it null.
                if (lockPacks == null || TextUtils.isEmpty(pack = lockPacks.get(pn))) {
                    pack = null;
                }
                pluginItem.unlockPackName = pack;
                pluginItem.prompt = prompt;
                pluginItem.iconurl = urlBase+iconurl;
                // mp4Url stays null when the entry gives none, rather than becoming urlBase alone.
                if(!TextUtils.isEmpty(mp4Url)){
                    pluginItem.setMp4Url(urlBase+mp4Url);
                }
                pluginItem.prompt = pi.isPrompt();
                // Final iconurl: null when the entry has no icon, otherwise urlBase plus the icon
                // path. This replaces the value assigned above.
                if (TextUtils.isEmpty(pi.getIconurl())) {
                    pluginItem.iconurl = null;
                } else {
                    pluginItem.iconurl = pluginConfig.getUrlBase() + pi.getIconurl();
                }

                if (TextUtils.isEmpty(pi.getGifurl2())) {
                    pluginItem.gifurl2 = null;
                } else {
                    pluginItem.gifurl2 = pluginConfig.getUrlBase() + pi.getGifurl2();
                }

                // 3D themes get TYPE_KB3D, offsetBase and an array sized to the background list,
                // each item prefixed with urlBase.
                if (ThemeManager.isKb3dTheme(pluginItem.packName)) {
                    pluginItem.pluginType = PluginItem.TYPE_KB3D;
                    pluginItem.offsetBase = pi.getOffsetBase();
                    List<String> bgImageUrlList = pi.getBgImageUrlList();
                    if (bgImageUrlList != null && bgImageUrlList.size() > 0) {
                        pluginItem.bgImageUrlList = new String[bgImageUrlList.size()];
                        int count = 0;
                        for (String image : pi.getBgImageUrlList()) {
                            pluginItem.bgImageUrlList[count++] = pluginConfig.getUrlBase() + image;
                        }
                    }
                }
                linkedList.add(pluginItem);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return linkedList;
    }

    /**
     * POSTs {pg, type, ver} as JSON to NetworkConfig.getUrl() on its own thread. The body is
     * accepted only when it is non-empty and contains "list". The fetch time is saved after any
     * successful HTTP status, even when the body is rejected, so the next try waits a minute.
     * After an exception the time is not saved, so the next load retries.
     */
    private void fetchRemoteList(final String type, final int ver){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response httpResponse = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .build();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pg", MainApp.getContext().getPackageName());
                    jsonObject.put("type",type);
                    jsonObject.put("ver",ver);
                    RequestBody requestBody = RequestBody.create(JsonMapper.MEDIA_TYPE, jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(NetworkConfig.getUrl())
                            .post(requestBody)
                            .build();
                    httpResponse = client.newCall(request).execute();
                    if (httpResponse.isSuccessful()) {
                        String response = httpResponse.body().string();
                        if (!TextUtils.isEmpty(response) && response.contains("list")) {
                            DebugLog.verbose("body:"+response);
                            PluginConfig pluginConfig = JsonMapper.getInstance().fromJson(response, PluginConfig.class);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = parseItems(pluginConfig);
                            // The items are sent before the cache is written, so a failed write
                            // still leaves the callback with the fresh list.
                            handler.sendMessage(msg);
                            writeCacheFile(type + ".json", response);
                        }
                        PrefUtils.setLongPref("KEY_NETWORK_TIME" + type, System.currentTimeMillis());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Closes both the body and the response whether or not the request succeeded.
                    if (httpResponse != null) {
                        httpResponse.body().close();
                        httpResponse.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null when the asset is missing or cannot be read.
     */
    private static String readAssetFile(Context context, String assetPath) {
        InputStream is = null;
        String text = null;
        AssetManager am = context.getAssets();
        try {
            is = am.open(assetPath);
            text = AppStoreHelper.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return text;
    }

    /**
     * Joins lines without separators. Since the file holds JSON written by writeCacheFile, this
     * drops only the trailing newline and layout whitespace. Returns null on an I/O error.
     */
    private static String readCacheFile(Context context, String fileName) {
        String dircachefile = context.getFilesDir() + "/network_json";
        File cacheFile = new File(dircachefile, fileName);

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(cacheFile));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static boolean cacheFileExists(Context context, String fileName) {
        String dircachefile = context.getFilesDir() + "/network_json";
        File cacheFile = new File(dircachefile, fileName);

        return cacheFile.exists();
    }

    /**
     * mkdir creates only the last directory level, inside the app files dir. The old file is
     * deleted and rewritten. PrintStream reports write errors through checkError rather than by
     * throwing.
     */
    private void writeCacheFile(String fileName,String json) {
        File cacheDirFile = new File(cacheDir);
        if(!cacheDirFile.exists()){
            cacheDirFile.mkdir();
        }
        File tmpFile = new File(cacheDir, fileName);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        PrintStream p = null;
        try {
            tmpFile.createNewFile();
            p = new PrintStream(new FileOutputStream(tmpFile));
            p.println(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.close();
            }
        }
    }

    /**
     * Returns true when no fetch time was ever stored (0) or when strictly more than 60 000 ms
     * have passed. For example, a last fetch at 1000 and now at 61000 gives exactly 60000, which
     * is not due.
     */
    private boolean isFetchDue(final String KEY) {
        long now = System.currentTimeMillis();
        long lastFetchTime = PrefUtils.getLongPref(KEY, 0);
        if (lastFetchTime == 0L) {
            return true;
        }
        return (now - lastFetchTime) > 60 * 1000;
    }
}
