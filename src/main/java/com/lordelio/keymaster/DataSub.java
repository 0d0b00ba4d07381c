package com.lordelio.keymaster;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

// Entry of pushKey and decrypted title for each piece of user data

@IgnoreExtraProperties
class DataSub implements Parcelable {

    // Push key of the record in the database
    String pushKeyFromDB;
    // Decrypted text of title
    String decryptedTitleText;

    // Every DataSnapshot entity must have a constructor with no arguments
    DataSub() {}

    /**
     * Reads the push key first and the title second, matching writeToParcel's order.
     */
    private DataSub(Parcel in) {
        pushKeyFromDB = in.readString();
        decryptedTitleText = in.readString();
    }

    /**
     * decryptedTitleText is left null here.
     */
    private DataSub(String pushKey) {
        pushKeyFromDB = pushKey;
    }

    /**
     * The constructors taking arguments are private, so code outside this class gets instances
     * only from here, the no-argument constructor or CREATOR.
     */
    static DataSub newInstance(String pushKey) {
        return new DataSub(pushKey);
    }

    /* Implementation of Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    // Generator
    public static final Creator<DataSub> CREATOR = new Creator<DataSub>() {

        @Override
        public DataSub createFromParcel(Parcel source) {
            return new DataSub(source);
        }

        @Override
        public DataSub[] newArray(int size) {
            return new DataSub[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null, since Parcel's writeString and readString carry null through.
        dest.writeString(pushKeyFromDB);
        dest.writeString(decryptedTitleText);
    }

}
