/*
 * Rebuilds ResourceList objects from a Parcel through ResourceList's protected constructor and
 * returns ResourceList arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class ResourceListCreator implements Parcelable.Creator<ResourceList> {

    @Override
    public ResourceList createFromParcel(Parcel in) {
        return new ResourceList(in);
    }

    @Override
    public ResourceList[] newArray(int size) {
        return new ResourceList[size];
    }
}
