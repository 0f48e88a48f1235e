/*
 * Wraps the list that Gson reads from the JSON key lang_list and passes it through a Parcel as a
 * typed list. Each Dict is written by its own writeToParcel and rebuilt via Dict.CREATOR, and
 * DictListCreator restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DictList implements Parcelable {
    @SerializedName("lang_list")
    public List<Dict> dictList;

    public DictList() {
    }

    @Override
    public String toString() {
        return "DictList{" +
                "dictList=" + dictList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DictList(Parcel in) {
        // Gives null when null was written, otherwise an ArrayList in the written order.
        dictList = in.createTypedArrayList(Dict.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dictList);
    }

    public static final Parcelable.Creator<DictList> CREATOR = new DictListCreator();
}
