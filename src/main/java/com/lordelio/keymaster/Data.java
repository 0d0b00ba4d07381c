package com.lordelio.keymaster;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Entry of title, first character, favourite star and update time for each piece of user data

@IgnoreExtraProperties

class Data implements Parcelable, Serializable {

    String title, firstChar;
    boolean favStar;
    long lastUpdated;

    // Every DataSnapshot entity must have a constructor with no arguments
    Data() {}

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other mixes the values up.
     */
    private Data(Parcel in) {
        title = in.readString();
        firstChar = in.readString();
        // favStar travels as an int: 1 for true, 0 for false. Any nonzero value reads back as
        // true.
        favStar = in.readInt()!=0;
        lastUpdated = in.readLong();
    }

    /**
     * favStar is unboxed into the primitive field, so passing a null Boolean throws
     * NullPointerException.
     */
    Data(String title, String firstChar, Boolean favStar, long lastUpdated) {
        this.title = title;
        this.firstChar = firstChar;
        this.favStar = favStar;
        this.lastUpdated = lastUpdated;
    }

    /* Implementation of Parcelable */

    public static final Creator<Data> CREATOR = new Creator<Data>() {

        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFirstChar() { return firstChar; }

    public long getLastUpdated() { return lastUpdated; }

    public String getTitle() {
        return title;
    }

    public boolean isFavStar() { return favStar; }

    // Create a Map object of the fields to update instead of the instance itself
    Map<String, Object> toMap() {
        // lastUpdated is never put. UPDATE_TIME gets ServerValue.TIMESTAMP instead, so the stored
        // time does not come from this instance.
        Map<String, Object> toMap = Collections.synchronizedMap(new HashMap<String, Object>(6));
        toMap.put(DBtree.TITLE, title);
        toMap.put(DBtree.FIRST_CHAR, firstChar);
        toMap.put(DBtree.FAV, favStar);
        toMap.put(DBtree.UPDATE_TIME, ServerValue.TIMESTAMP);
        return toMap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(firstChar);
        dest.writeInt(favStar ? 1 : 0);
        dest.writeLong(lastUpdated);
    }
}
