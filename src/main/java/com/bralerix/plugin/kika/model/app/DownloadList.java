/*
 * Holds a list of KeyboardInfo objects under the JSON key downloadList and passes it through a
 * Parcel as a typed list. Elements are rebuilt with KeyboardInfo.CREATOR, and DownloadListCreator
 * restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bralerix.plugin.models.KeyboardInfo;

import java.util.LinkedList;
import java.util.List;

public class DownloadList implements Parcelable {
    @SerializedName("downloadList")
    public List<KeyboardInfo> downloadList;

    /**
     * Starts with an empty LinkedList so a new instance can be appended to at once; Gson uses this
     * constructor and keeps the empty list when the JSON lacks downloadList.
     */
    public DownloadList() {
        downloadList = new LinkedList<KeyboardInfo>();
    }

    @Override
    public String toString() {
        return "DownloadList{" +
                "downloadList=" + downloadList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DownloadList(Parcel in) {
        // Replaces the LinkedList default with an ArrayList, or with null if null was written.
        downloadList = in.createTypedArrayList(KeyboardInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(downloadList);
    }

    public static final Parcelable.Creator<DownloadList> CREATOR = new DownloadListCreator();
}
