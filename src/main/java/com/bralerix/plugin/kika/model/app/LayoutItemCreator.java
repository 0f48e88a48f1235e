/*
 * Rebuilds LayoutItem objects from a Parcel through LayoutItem's protected constructor and returns
 * LayoutItem arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class LayoutItemCreator implements Parcelable.Creator<LayoutItem> {

    @Override
    public LayoutItem createFromParcel(Parcel in) {
        return new LayoutItem(in);
    }

    @Override
    public LayoutItem[] newArray(int size) {
        return new LayoutItem[size];
    }
}
