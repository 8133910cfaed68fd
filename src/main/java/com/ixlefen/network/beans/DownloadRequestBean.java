/*
 * Describes one download (id, title, description, source uri, media type, sizes, local location,
 * status, reason, progress, timestamp and provider uri) and carries it between Android components
 * as a Parcelable. writeToParcel writes the fourteen fields in one fixed order, and the Parcel
 * constructor reads them back in exactly that order. CREATOR is the hook Android calls to rebuild
 * single beans and arrays from a Parcel. Unlike the other beans, toString is overridden with a
 * hand-built field listing, so BeanBase's JSON rendering is not used here.
 */
package com.ixlefen.network.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequestBean extends BeanBase implements Parcelable {
    private long id;

    private String title;

    private String description;

    private String uri;

    private String media_type;

    /**
     * Total size and bytes_downloaded_so_far are both int fields and are parceled with writeInt
     * and readInt, so their types in writeToParcel and in the Parcel constructor must stay in step
     * with these declarations.
     */
    private int total_size_bytes;

    private String local_uri;

    private String local_filename;

    private int status;

    private int reason;

    private int bytes_downloaded_so_far;

    private long last_modified_timestamp;

    private String mediaprovider_uri;

    private String local;

    /**
     * The getters and setters are plain field reads and writes with no checks; their underscore
     * names follow the field names.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public int getTotal_size_bytes() {
        return total_size_bytes;
    }

    public void setTotal_size_bytes(int total_size_bytes) {
        this.total_size_bytes = total_size_bytes;
    }

    public String getLocal_uri() {
        return local_uri;
    }

    public void setLocal_uri(String local_uri) {
        this.local_uri = local_uri;
    }

    public String getLocal_filename() {
        return local_filename;
    }

    public void setLocal_filename(String local_filename) {
        this.local_filename = local_filename;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getBytes_downloaded_so_far() {
        return bytes_downloaded_so_far;
    }

    public void setBytes_downloaded_so_far(int bytes_downloaded_so_far) {
        this.bytes_downloaded_so_far = bytes_downloaded_so_far;
    }

    public long getLast_modified_timestamp() {
        return last_modified_timestamp;
    }

    public void setLast_modified_timestamp(long last_modified_timestamp) {
        this.last_modified_timestamp = last_modified_timestamp;
    }

    public String getMediaprovider_uri() {
        return mediaprovider_uri;
    }

    public void setMediaprovider_uri(String mediaprovider_uri) {
        this.mediaprovider_uri = mediaprovider_uri;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special-contents flag is reported to
     * the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write's type and position must match the read at the same position in the Parcel
     * constructor; swapping two lines, or adding a field to only one side, shifts every later read
     * onto the wrong bytes. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeString accepts null and readString returns it as null, so unset string fields
        // survive the round trip unchanged.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.uri);
        dest.writeString(this.media_type);
        dest.writeInt(this.total_size_bytes);
        dest.writeString(this.local_uri);
        dest.writeString(this.local_filename);
        dest.writeInt(this.status);
        dest.writeInt(this.reason);
        dest.writeInt(this.bytes_downloaded_so_far);
        dest.writeLong(this.last_modified_timestamp);
        dest.writeString(this.mediaprovider_uri);
        dest.writeString(this.local);
    }

    /**
     * Leaves numbers at 0 and strings null until the setters fill them.
     */
    public DownloadRequestBean() {
    }

    /**
     * Reads consume the Parcel sequentially from its current position, so this order is the wire
     * format shared with writeToParcel; a new field must be added at the same position in both
     * methods.
     */
    public DownloadRequestBean(Parcel source) {
        this.id = source.readLong();
        this.title = source.readString();
        this.description = source.readString();
        this.uri = source.readString();
        this.media_type = source.readString();
        this.total_size_bytes = source.readInt();
        this.local_uri = source.readString();
        this.local_filename = source.readString();
        this.status = source.readInt();
        this.reason = source.readInt();
        this.bytes_downloaded_so_far = source.readInt();
        this.last_modified_timestamp = source.readLong();
        this.mediaprovider_uri = source.readString();
        this.local = source.readString();
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, so an unset title prints as
     * title='null'.
     */
    @Override
    public String toString() {
        return "RequestDictBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", uri='" + uri + '\'' +
                ", media_type='" + media_type + '\'' +
                ", total_size_bytes=" + total_size_bytes +
                ", local_uri='" + local_uri + '\'' +
                ", local_filename='" + local_filename + '\'' +
                ", status=" + status +
                ", reason=" + reason +
                ", bytes_downloaded_so_far=" + bytes_downloaded_so_far +
                ", last_modified_timestamp=" + last_modified_timestamp +
                ", mediaprovider_uri='" + mediaprovider_uri + '\'' +
                ", local='" + local + '\'' +
                '}';
    }

    /**
     * Both callbacks delegate to constructors: createFromParcel uses the Parcel constructor.
     */
    public static final Parcelable.Creator<DownloadRequestBean> CREATOR = new Parcelable.Creator<DownloadRequestBean>() {
        @Override
        public DownloadRequestBean createFromParcel(Parcel source) {
            return new DownloadRequestBean(source);
        }

        @Override
        public DownloadRequestBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the caller to fill.
            return new DownloadRequestBean[size];
        }
    };
}
