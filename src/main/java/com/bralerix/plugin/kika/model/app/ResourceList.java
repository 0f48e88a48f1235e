/*
 * Wraps the list of Item objects that Gson reads from the JSON key resource_list and passes it
 * through a Parcel as a typed list. Elements are rebuilt via Item.CREATOR, and ResourceListCreator
 * restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceList implements Parcelable {
    @SerializedName("resource_list")
    public List<Item> resourceList;

    public ResourceList() {
    }

    @Override
    public String toString() {
        return "resourceList{" +
                "resourceList=" + resourceList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ResourceList(Parcel in) {
        // Gives null when null was written, otherwise an ArrayList in the written order.
        resourceList = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(resourceList);
    }

    public static final Parcelable.Creator<ResourceList> CREATOR = new ResourceListCreator();
}
