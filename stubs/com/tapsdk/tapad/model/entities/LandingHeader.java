// Stand-in for the Tap ad kit (ad service): one request header that an ad's landing page wants.
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one header key and value through a Parcel, writing and reading the key before the value.
 */
public class LandingHeader implements Parcelable {
    public String key;
    public String value;

    public LandingHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<LandingHeader> CREATOR = new Creator<LandingHeader>() {
        @Override
        public LandingHeader createFromParcel(Parcel in) {
            return new LandingHeader(in.readString(), in.readString());
        }

        @Override
        public LandingHeader[] newArray(int size) {
            return new LandingHeader[size];
        }
    };
}
