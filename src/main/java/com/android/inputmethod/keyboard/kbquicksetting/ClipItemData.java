/*
 * Holds one clipboard entry (its database id, capture time, text, and pinned, locked, selectable
 * and selected flags) and lets it travel through a Parcel. writeToParcel and the Parcel
 * constructor must use the same field order, and CREATOR rebuilds instances through that
 * constructor. Each flag is stored as one byte, 1 for true and 0 for false.
 */
package com.android.inputmethod.keyboard.kbquicksetting;

import android.os.Parcel;
import android.os.Parcelable;

public class ClipItemData implements Parcelable {

    /**
     * Raw Creator whose two interface methods delegate to typed helpers, so callers of
     * readFromParcel and newArrayOf get ClipItemData without a cast.
     */
    public static final Creator<ClipItemData> CREATOR = new Creator() {

        public ClipItemData[] newArrayOf(int size) {
            return new ClipItemData[size];
        }

        public ClipItemData readFromParcel(Parcel parcel) {
            return new ClipItemData(parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed, so it can be null, as it is after the no-argument or Parcel constructor.
     */
    private Long itemId;
    private long time;
    private String text;

    private boolean pinned;
    private boolean locked;
    private boolean selectable;
    private boolean selected;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and any flag byte other than 0 counts as
     * true.
     */
    protected ClipItemData(Parcel in) {
        time = in.readLong();
        text = in.readString();
        pinned = in.readByte() != 0;
        locked = in.readByte() != 0;
        selectable = in.readByte() != 0;
        selected = in.readByte() != 0;
    }


    /**
     * selectable and selected start false here.
     */
    public ClipItemData(Long itemId, long time, String text, boolean pinned, boolean locked) {
        this.itemId = itemId;
        this.time = time;
        this.text = text;
        this.pinned = pinned;
        this.locked = locked;
    }

    public ClipItemData() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: a long, a string, then four flag bytes. Changing
        // it needs the same change in the Parcel constructor.
        dest.writeLong(time);
        dest.writeString(text);
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
