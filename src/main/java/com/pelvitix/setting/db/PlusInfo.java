/*
 * Holds one plugin's rating record and carries it between components in an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order and with
 * matching types, because a parcel stores no field names. CREATOR is the hook Android uses to
 * rebuild the object from a parcel. The seven-argument constructor takes every column, id
 * included, and the getters and setters expose each field unchanged.
 */
package com.pelvitix.setting.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rating state of a related plugin app, stored by PlusInfoDao in PLUS_INFO and handed to
 * RateUsActivity as a Parcelable. rateState: 0 not asked yet, 1 asked once, 2 done.
 */
public class PlusInfo implements Parcelable {

    /**
     * Boxed so it can be null before the row is inserted; writeValue and readValue keep that null
     * across a parcel, which a plain long could not do.
     */
    private Long id;
    private String title;
    private float rating;
    private int rateState;
    private boolean isSelect;
    private String packageName;
    private int promptCount;

    public PlusInfo(Long id, String title, float rating, int rateState, boolean isSelect,
                    String packageName, int promptCount) {
        this.id = id;
        this.title = title;
        this.rating = rating;
        this.rateState = rateState;
        this.isSelect = isSelect;
        this.packageName = packageName;
        this.promptCount = promptCount;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, title, rating, rateState, isSelect,
     * packageName, promptCount. A new field has to go at the same position in both methods.
     */
    protected PlusInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        rating = in.readFloat();
        rateState = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isSelect = in.readByte() != 0;
        packageName = in.readString();
        promptCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeFloat(rating);
        dest.writeInt(rateState);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(packageName);
        dest.writeInt(promptCount);
    }

    @Override
    public int describeContents() {
        // Zero because nothing written into the parcel is a file descriptor.
        return 0;
    }

    public static final Creator<PlusInfo> CREATOR = new Creator<PlusInfo>() {
        @Override
        public PlusInfo createFromParcel(Parcel in) {
            return new PlusInfo(in);
        }

        @Override
        public PlusInfo[] newArray(int size) {
            return new PlusInfo[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getRateState() {
        return rateState;
    }

    public void setRateState(int rateState) {
        this.rateState = rateState;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPromptCount() {
        return promptCount;
    }

    public void setPromptCount(int promptCount) {
        this.promptCount = promptCount;
    }
}
