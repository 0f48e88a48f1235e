package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One layout page of the catalog (home, themes, designers): its rows in order.
 */
public class LayoutList implements Parcelable {
    /**
     * The JSON key is "layout_list".
     */
    @SerializedName("layout_list")
    public List<LayoutItem> layoutList;

    public LayoutList() {
    }

    @Override
    public String toString() {
        return "LayoutList{" +
                "layoutList=" + layoutList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LayoutList(Parcel in) {
        // A null list round-trips as null, and each entry is read by LayoutItem.CREATOR.
        layoutList = in.createTypedArrayList(LayoutItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(layoutList);
    }

    public static final Parcelable.Creator<LayoutList> CREATOR = new LayoutListCreator();
}
