/*
 * Holds one GIF as a serializable value: the service's full, small and still renditions with their
 * sizes, the local cache files it was saved to, and the topic or text it was found for. Plain
 * getters and setters carry the state, and identity rests only on the two URLs.
 */
package gif;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One GIF of the GIF tab, the GIF suggestions or a sticker: its online renditions, the local
 * files it was cached to, and the topic or text it was found for. Two items are equal when they
 * show the same GIF (same url and still).
 */
public class GifItem implements Serializable {
    /**
     * Kept fixed so that items serialized earlier still deserialize; changing it makes those
     * stored items unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String url_small;
    private String url_still;
    private long size;
    private long size_small;
    private int width;
    private int height;

    /**
     * Local copies of the animated and still images; the still path lives in stillCacehPath, which
     * getStillCachePath and setStillCachePath read and write.
     */
    private String cachePath;
    private String stillCacehPath;

    private String topic;
    private String text;
    private int type;

    private int localDrawableId;
    private String localDrawableUri;
    private String localThumbnailUri;
    private String packageName;

    /** Position in the server's list, kept while sorting by size. */
    public int mTmpId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_small() {
        return url_small;
    }

    public void setUrl_small(String url_small) {
        this.url_small = url_small;
    }

    public String getUrl_still() {
        return url_still;
    }

    public void setUrl_still(String url_still) {
        this.url_still = url_still;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize_small() {
        return size_small;
    }

    public void setSize_small(long size_small) {
        this.size_small = size_small;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getStillCachePath() {
        return stillCacehPath;
    }

    public void setStillCachePath(String stillCacehPath) {
        this.stillCacehPath = stillCacehPath;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** 0 = GIF, 1 = ad row. */
    public int getType() {
        return type;
    }

    public int getLocalDrawableId() {
        return localDrawableId;
    }

    public void setLocalDrawableId(int localDrawableId) {
        this.localDrawableId = localDrawableId;
    }

    public String getLocalDrawableUri() {
        return localDrawableUri;
    }

    public String getLocalThumbnailUri() {
        return localThumbnailUri;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GifItem)) return false;
        GifItem other = (GifItem) o;
        // Only url and url_still count, so the same GIF found for different topics or texts is one
        // item; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(url, other.url) && TextUtils.equals(url_still, other.url_still);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with 0 for a null one, so equal items always share a
        // hash; url "a" with a null still gives "a".hashCode() * 31.
        return (url == null ? 0 : url.hashCode()) * 31 + (url_still == null ? 0 : url_still.hashCode());
    }

    @Override
    public String toString() {
        // Shows only the web, cache and search fields; dimensions, type and local resource fields
        // are left out.
        return "GifItem{url='" + url + "', url_still='" + url_still + "', size=" + size
                + ", cachePath='" + cachePath + "', stillCacehPath='" + stillCacehPath
                + "', topic='" + topic + "', text='" + text + "'}";
    }
}
