/*
 * Holds the GIF list for one keyboard panel tab and fills it from one of four sources, picked by
 * the tab name given to the constructor: a stored recent list, a trending request, a keyword
 * search, or one single-result search per topic. loadData either parses a cached JSON string right
 * away or queues a loader on the LatinIME background runner, and the loader's response goes to
 * gifListCallback or topicCallback. Those callbacks rewrite entries of the shared gifList in place
 * and then call setLoaded. setLoaded posts to a main-looper handler, which tells the listener, so
 * the listener always runs on the main thread.
 */
package com.ixlefen.panel.views.tabs.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.WeakRefHandler;
import com.fenvilin.keyboard.R;
import com.ixlefen.network.JsonMapper;
import com.ixlefen.network.UrlConfig;
import com.ixlefen.network.beans.BeanBase;

import json.JsonException;

import app.ime.AppSingletons;
import app.log.DebugLog;
import app.daycache.DailyCacheLoader;
import app.resources.ObjectFileStore;
import gif.GifItem;
import gif.GifResponse;
import gif.GifResponse.GifData;
import gif.GifResponse.GifData.GifImages;
import gif.GifServiceUrls;
import com.zhy.http.okhttp.OkHttpUtils;
import httpcallback.BaseRequestHandler;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

public class GifTab {

    /**
     * Called after each setLoaded call, so one loadData can notify more than once (the topic path
     * notifies at least twice).
     */
    public interface Listener {
        void onTabUpdated(GifTab tab);
    }

    /**
     * Bound to the main looper, so onTabUpdated runs on the main thread even when setLoaded is
     * called from a loader's thread.
     */
    private Handler mHandler = new GifTabHandler(this, Looper.getMainLooper());

    /**
     * The message carries no data and only signals that the tab changed, so the listener must read
     * gifList and loaded itself.
     */
    private static final class GifTabHandler extends WeakRefHandler<GifTab> {
        GifTabHandler(GifTab ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            GifTab mainView = getOwnerInstance();
            // With no owner, the message is dropped and no listener is called.
            if (mainView == null) {
                return;
            }
            if (null != mainView.listener) mainView.listener.onTabUpdated(mainView);
        }
    }

    private Listener listener;

    private Context mContext;
    /**
     * Shared with the callbacks and with ImageUpdater, which write into it by index; after a
     * network parse it ends with one empty GifItem.
     */
    protected List<GifItem> gifList;
    protected String tabName;
    /**
     * Set false while a request is pending and true when the list can be shown; it is public, so
     * callers read it directly.
     */
    public boolean loaded;
    /**
     * iconId also picks the loading path in loadData; iconRes is the drawable for the same tab.
     */
    protected int iconId;
    protected int iconRes;
    private String[] topics;

    protected String searchKeyword;
    /**
     * Kept with the tab and shown by toString; nothing in this class assigns them.
     */
    protected int lastPosition;
    protected int lastOffset;
    private long lastUpdateTime;

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public String toString() {
        return "GifTabInfo{" +
                "lastPosition=" + lastPosition +
                ", lastOffset=" + lastOffset +
                ", tabName='" + tabName + '\'' +
                '}';
    }

    /**
     * After this, loadData returns at once because mContext is null, and queued handler messages
     * find no listener.
     */
    public void recycle() {
        if (listener != null) listener = null;
        if (mContext != null) mContext = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A tabName other than the four handled leaves iconId at 0, so loadData then matches no case
     * and does nothing.
     */
    public GifTab(Context context, String tabName) {
        mContext = context;
        gifList = new ArrayList<>();
        this.tabName = tabName;
        switch (tabName) {
            case "recent":
                iconId = R.id.recentIv;
                iconRes = R.drawable.ic_recent;
                break;
            case "hot":
                iconId = R.id.hotIv;
                iconRes = R.drawable.ic_hot;
                break;
            case "topic":
                iconId = R.id.topicIv;
                iconRes = R.drawable.ic_topic;
                break;
            case "search":
                iconId = R.id.searchIv;
                iconRes = R.drawable.ic_search;
                break;
        }

    }

    /**
     * Picks the source from iconId. Cached JSON is parsed on the calling thread; otherwise a
     * loader is queued and the result arrives later through a callback.
     */
    public void loadData() {
        if (mContext == null) return;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(mContext);
        switch (iconId) {
            case R.id.topicIv:
                // The list is marked loaded again right after it is built, before any topic image
                // arrives; each call posts its own listener message.
                setLoaded(false);
                //只加载一次
                if (gifList.size() == 0) {
                    topics = mContext.getResources().getStringArray(R.array.topic_array);
                    // Builds one item per topic plus one blank last item; for 3 topics the list
                    // gets 4 entries. Only runs while the list is empty, so later calls reuse the
                    // list and the topics array.
                    for (int i = 0; i < topics.length + 1; i++) {
                        GifItem bean = new GifItem();
                        if (i < topics.length) {
                            bean.setTopic(topics[i]);
                        }
                        gifList.add(bean);
                    }
                }
                setLoaded(true);
                for (int i = 0; i < topics.length; i++) {
                    // The first character is dropped and spaces become '+', and the result is the
                    // keyword used for both the cache key and the request URL.
                    String topic = topics[i].substring(1);
                    if (topic.contains(" ")) {
                        topic = topic.replace(" ", "+");
                    }
                    String data = AppSingletons.getSuggestionCache().getAsString(UrlConfig.searchGifsWithLimit(topic, 1));
                    if (TextUtils.isEmpty(data)) {
                        if (networkAvailable) {
                            TopicItem item = new TopicItem();
                            item.setIndex(i);
                            item.setTopic(topic);
                            TopicLoader loader = new TopicLoader(item, topicCallback);
                            // Loaders are queued only when the context is a LatinIME; any other
                            // context never starts the request.
                            if (mContext instanceof LatinIME) ((LatinIME) mContext).runInBackground(loader);
                        } else {
                            DebugLog.warn("无网络");
                        }
                    } else {
                        // A cached result uses the same id scheme as TopicLoader, 2000 plus the
                        // topic index, so ImageUpdater can find the slot.
                        topicCallback.onResponse(data, i + 2000);
                    }
                }
                break;
            case R.id.searchIv:
                //有网络并且上次用户有搜索，这本次就要更新
                String data = AppSingletons.getSuggestionCache().getAsString(UrlConfig.searchGifs(searchKeyword));
                if (!TextUtils.isEmpty(data)) {
                    DebugLog.warn("加载搜索，缓存json--->" + searchKeyword);
                    gifListCallback.onResponse(data, 0);
                } else {
                    gifList.clear();
                    if (networkAvailable) {
                        // The tab name here is "search", which is the tag SearchGifLoader uses, so
                        // any earlier search still pending is cancelled first.
                        OkHttpUtils.getInstance().cancelTag(tabName);
                        // With no keyword, or with no network below, the tab is shown as loaded
                        // with an empty list.
                        if (TextUtils.isEmpty(searchKeyword)) {
                            setLoaded(true);
                        } else {
                            setLoaded(false);
                            SearchGifLoader loader = new SearchGifLoader(searchKeyword, gifListCallback);
                            if (mContext instanceof LatinIME) ((LatinIME) mContext).runInBackground(loader);
                        }
                    } else {
                        setLoaded(true);
                    }
                }
                break;
            case R.id.hotIv:
                setLoaded(false);
                // Unlike the topic and search paths, there is no network check, so an offline
                // request fails into gifListCallback.onError.
                data = AppSingletons.getSuggestionCache().getAsString(GifServiceUrls.trending(mContext));
                if (!TextUtils.isEmpty(data)) {
                    gifListCallback.onResponse(data, 0);
                } else {
                    DebugLog.warn("开始下载hot数据");
                    HotGifLoader loader = new HotGifLoader(GifServiceUrls.trending(mContext), gifListCallback);
                    if (mContext instanceof LatinIME) ((LatinIME) mContext).runInBackground(loader);
                }
                break;
            case R.id.recentIv:
                setLoaded(false);
                // The stored object is cast to List<GifItem>, so anything else stored under this
                // key makes the cast fail when read.
                Object list = ObjectFileStore.readObject("recent_gif_list", mContext);
                // With nothing stored, the current list is saved so later reads find a file. The
                // stored object must be a List<GifItem> for the cast below.
                if (list == null) {
                    ObjectFileStore.writeObject("recent_gif_list", mContext, gifList);
                } else {
                    List<GifItem> recentGifList = (List<GifItem>) list;
                    DebugLog.warn("读取sp文件中的历史gif:" + recentGifList.size());
                    gifList.clear();
                    gifList.addAll(recentGifList);
                }
                setLoaded(true);
                break;
        }
    }

    /**
     * Order matters: the flag is set before the message is posted, so the listener sees the new
     * value.
     */
    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Copies the URLs and sizes of one image set into the GifItem at index i, which must already
     * exist in gifList.
     */
    public static void applyImages(GifData.GifImages images, int i, List<GifItem> gifList){
        String gifUrl = null;
        String imageW = null;
        String imageH = null;
        String fileSize = null;
        String tempUrl = null;
        String tempSize = null;
        String stillUrl= null;

        // With type fixed at 2, the fixed_height branch is the one that runs, paired with the
        // fixed_height_small preview and still.
        int type = 2;
        switch (type) {
            default: {
                gifUrl = images.getOriginal().getUrl();
                imageW = images.getOriginal().getWidth();
                imageH = images.getOriginal().getHeight();
                fileSize = images.getOriginal().getSize();
                // Missing sizes become "0", so a GifItem gets size 0 rather than keeping an old
                // value.
                if (fileSize == null) fileSize = "0";
                tempUrl = images.getFixed_height_small().getUrl();
                tempSize = images.getFixed_height_small().getSize();
                if (tempSize == null) tempSize = "0";
                stillUrl  = images.getFixed_height_small_still().getUrl();
            }
            break;
            case 1: {
                gifUrl = images.getFixed_width().getUrl();
                imageW = images.getFixed_width().getWidth();
                imageH = images.getFixed_width().getHeight();
                fileSize = images.getFixed_width().getSize();
                if (fileSize == null) fileSize = "0";
                tempUrl = images.getFixed_width_small().getUrl();
                tempSize = images.getFixed_width_small().getSize();
                if (tempSize == null) tempSize = "0";
                stillUrl  = images.getFixed_width_small_still().getUrl();
            }
            break;

            case 2: {
                gifUrl = images.getFixed_height().getUrl();
                imageW = images.getFixed_height().getWidth();
                imageH = images.getFixed_height().getHeight();
                fileSize = images.getFixed_height().getSize();
                if (fileSize == null) fileSize = "0";
                tempUrl = images.getFixed_height_small().getUrl();
                tempSize = images.getFixed_height_small().getSize();
                if (tempSize == null) tempSize = "0";
                stillUrl  = images.getFixed_height_small_still().getUrl();
            }
            break;
        }
        DebugLog.warn(imageW + " " + imageH + " " +fileSize + " " +gifUrl);

        GifItem bean = gifList.get(i);
        bean.setUrl(gifUrl);
        bean.setUrl_small(tempUrl);
        // Non-numeric sizes such as "12.5" or "-1" are skipped and leave the item's previous size
        // in place.
        if (!TextUtils.isEmpty(fileSize) && TextUtils.isDigitsOnly(fileSize)) {
            bean.setSize(Long.parseLong(fileSize));
        }
        if (!TextUtils.isEmpty(tempSize) && TextUtils.isDigitsOnly(tempSize)) {
            bean.setSize_small(Long.parseLong(tempSize));
        }
        bean.setUrl_still(stillUrl);
    }

    /**
     * Tagged "hot", which is the tab name of the trending tab; the request is made when the
     * runnable runs on the background runner.
     */
    private static class HotGifLoader implements Runnable {
        private BaseRequestHandler callback;
        private String url;

        public HotGifLoader(String url, BaseRequestHandler callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            OkHttpUtils.get().tag("hot")
                    .url(url).build().execute(callback);
        }
    }


    /**
     * Parses trending and search responses into gifList, resizing it to the reported count.
     */
    private BaseRequestHandler gifListCallback = new DailyCacheLoader() {
        // Shared by every request that uses this callback and never reset here, so a tab retries
        // at most 10 times in its lifetime, not 10 times per load.
        private int retryCount = 0;

        @Override
        public void onResponse(Object o, int id) {
            parseGifList((String) o, id);
        }

        @Override
        public void onError(Request request, Exception e, int id) {
            //最多重试10次
            if (retryCount < 10) {
                // A retry re-runs the whole loadData for the tab, so for search it also cancels
                // and reissues the request.
                loadData();
            }
            retryCount++;
        }

        public void parseGifList(String json, int id) {
            GifResponse response = null;
            try {
                response =  JsonMapper.getClient().fromJson(json, GifResponse.class);
            }catch (JsonException e) {
                e.printStackTrace();
            }
            // A null response or pagination returns without setLoaded, so the listener is not
            // told.
            if (response == null) return;

            GifResponse.Pagination pagination = response.getPagination();
            if (pagination == null) return;
            List<GifData> datas =  response.getData();
            int count = pagination.getCount();
            // A zero count empties the list with no blank last item, unlike the other branch.
            if (count == 0) {
                gifList.clear();
            } else {
                int i = 0;
                //接口会出现返回count少于list size的情况
                if (count < gifList.size()) {
                    int bound = gifList.size() - count;
                    for (int k = 0; k < bound; k++) {
                        gifList.remove(gifList.size() - 1);
                    }
                } else if (count > gifList.size()) {
                    int bound = count - gifList.size();
                    for (int k = 0; k < bound; k++) {
                        gifList.add(new GifItem());
                    }
                }
                // Reads the first count entries of the data list, so the data must have at least
                // count items.
                for (; i < count; i++) {
                    applyImages(datas.get(i).getImages(), i, gifList);
                }
                //最后一个为空数据
                gifList.add(new GifItem());
            }
            setLoaded(true);
        }
    };


    /**
     * Handles one single-result search per topic; the id tells which topic slot the image belongs
     * to.
     */
    private BaseRequestHandler topicCallback = new DailyCacheLoader() {
        private int retryCount = 0;

        @Override
        public void onResponse(Object o, int id) {
            parseTopicImage((String) o, id);
        }

        @Override
        public void onError(Request request, Exception e, int id) {

            DebugLog.warn(id + " " + e);
            //最多重试10次
            if (retryCount < 10) {
                loadData();
            }
            retryCount++;
        }

        public void parseTopicImage(String json, int id) {
            if (TextUtils.isEmpty(json)) {
                DebugLog.warn("json为空");
                return;
            }
            //在后台线程解析
            ImageUpdater loader = new ImageUpdater(json, id, gifList, new ImageUpdater.ImageCallback() {
                @Override
                public void onImageLoaded(GifImages images, int index) {
                    setLoaded(true);
                }
            });
            if (mContext instanceof LatinIME)((LatinIME) mContext).runInBackground(loader);;
        }
    };

    /**
     * Tagged "search", matching the cancelTag call in loadData; the URL is built from the keyword
     * when the runnable runs.
     */
    private static class SearchGifLoader implements Runnable {
        private BaseRequestHandler callback;
        private String keyword;

        public SearchGifLoader(String keyword, BaseRequestHandler callback) {
            this.keyword = keyword;
            this.callback = callback;
        }

        @Override
        public void run() {
            OkHttpUtils.get().tag("search")
                    .url(UrlConfig.searchGifs(keyword)).build().execute(callback);
        }
    }

    /**
     * Asks for one result per topic; the request id carries the topic index offset by 2000 back to
     * topicCallback.
     */
    private static class TopicLoader implements Runnable {
        private BaseRequestHandler callback;
        private TopicItem item;

        public TopicLoader(TopicItem item, BaseRequestHandler callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            int id = item.getIndex();
            String keyword = item.getTopic();
            // 话题请求的id为 2000 + 话题下标
            OkHttpUtils.get().tag("topic")
                    .url(UrlConfig.searchGifsWithLimit(keyword, 1)).id(2000 + id).build().execute(callback);
        }
    }

    /**
     * Parses one topic response off the main thread and writes its first image into the matching
     * list slot.
     */
    private static class ImageUpdater implements Runnable {
        private ImageCallback callback;
        private int index;
        private List<GifItem> gifList;
        private String json;

        public ImageUpdater(String json, int index, List<GifItem> gifList, ImageCallback callback) {
            this.json = json;
            this.index = index;
            this.callback = callback;
            this.gifList = gifList;
        }

        @Override
        public void run() {
            GifResponse response = null;
            try {
                response =  JsonMapper.getClient().fromJson(json, GifResponse.class);
            }catch (JsonException e) {
                e.printStackTrace();
            }
            // An empty result leaves the slot untouched and calls no callback, so the listener is
            // not told.
            if (response == null || response.getData().isEmpty()) return;
            GifImages images = response.getData().get(0).getImages();
            if (callback != null) {
                // The 2000 offset is removed here; for id 2003 the fourth list slot, index 3, gets
                // the image.
                GifTab.applyImages(images, index - 2000, gifList);
                callback.onImageLoaded(images, index);
                // Clearing the callback makes a second run of the same instance skip both the
                // write and the notification.
                callback = null;
            }
        }

        public interface ImageCallback {
            void onImageLoaded(GifImages images, int index);
        }
    }


    /**
     * Carries a topic's index and URL-ready keyword from loadData to TopicLoader.
     */
    private static class TopicItem extends BeanBase {

        private int index;
        private String topic;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

}
