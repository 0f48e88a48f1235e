/*
 * Rebuilds DictList objects from a Parcel through DictList's protected constructor and returns
 * DictList arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class DictListCreator implements Parcelable.Creator<DictList> {

    @Override
    public DictList createFromParcel(Parcel in) {
        return new DictList(in);
    }

    @Override
    public DictList[] newArray(int size) {
        return new DictList[size];
    }
}
