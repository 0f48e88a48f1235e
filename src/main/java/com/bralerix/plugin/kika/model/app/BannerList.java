/*
 * Wraps the list of banners that Gson reads from the JSON key broadcast and sends it through a
 * Parcel as a typed list. Each element is written by Banner's own writeToParcel and rebuilt
 * through Banner.CREATOR, while BannerListCreator restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerList implements Parcelable {
    @SerializedName("broadcast")
    public List<Banner> bannerList;

    public BannerList() {
    }


    @Override
    public String toString() {
        return "BannerList{" +
                "bannerList=" + bannerList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BannerList(Parcel in) {
        // A list written as null comes back null, and a written empty list comes back as an empty
        // ArrayList.
        bannerList = in.createTypedArrayList(Banner.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bannerList);
    }

    public static final Parcelable.Creator<BannerList> CREATOR = new BannerListCreator();
}
