package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One theme category of the catalog. Its key names the category in the catalog's requests.
 */
public class Category implements Parcelable {
    public String key;

    public Category() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Category(Parcel in) {
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Parcelable.Creator<Category> CREATOR = new CategoryCreator();
}
