package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Theme through its protected constructor from the same package.
 */
final class ThemeCreator implements Parcelable.Creator<Theme> {

    @Override
    public Theme createFromParcel(Parcel in) {
        return new Theme(in);
    }

    @Override
    public Theme[] newArray(int size) {
        return new Theme[size];
    }
}
