/*
 * Rebuilds DesignerList objects from a Parcel through DesignerList's protected constructor and
 * returns DesignerList arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class DesignerListCreator implements Parcelable.Creator<DesignerList> {

    @Override
    public DesignerList createFromParcel(Parcel in) {
        return new DesignerList(in);
    }

    @Override
    public DesignerList[] newArray(int size) {
        return new DesignerList[size];
    }
}
