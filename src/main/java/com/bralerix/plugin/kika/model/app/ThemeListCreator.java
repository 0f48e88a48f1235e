/*
 * Rebuilds ThemeList objects from a Parcel through the protected constructor, and allocates
 * ThemeList arrays for the Parcelable framework.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeListCreator implements Parcelable.Creator<ThemeList> {
    @Override
    public ThemeList createFromParcel(Parcel in) {
        return new ThemeList(in);
    }

    @Override
    public ThemeList[] newArray(int size) {
        return new ThemeList[size];
    }
}
