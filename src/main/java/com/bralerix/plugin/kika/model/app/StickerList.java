/*
 * Wraps a list of Sticker objects that Gson fills from the stickerList JSON key, so the whole list
 * can be parcelled through StickerListCreator.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerList implements Parcelable {

    public static final Parcelable.Creator<StickerList> CREATOR = new StickerListCreator();

    @SerializedName("stickerList")
    public List<Sticker> stickerList;

    public StickerList() {

    }

    protected StickerList(Parcel in) {
        // Each element is rebuilt through Sticker.CREATOR, pairing with writeTypedList in
        // writeToParcel; a null list written out comes back as null.
        stickerList = in.createTypedArrayList(Sticker.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StickerList{" +
                "stickerList=" + stickerList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stickerList);
    }

}
