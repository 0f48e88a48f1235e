package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a LayoutList, which reads its rows through LayoutItem.CREATOR.
 */
final class LayoutListCreator implements Parcelable.Creator<LayoutList> {

    @Override
    public LayoutList createFromParcel(Parcel in) {
        return new LayoutList(in);
    }

    @Override
    public LayoutList[] newArray(int size) {
        return new LayoutList[size];
    }
}
