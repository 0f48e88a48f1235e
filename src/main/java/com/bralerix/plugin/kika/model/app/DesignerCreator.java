/*
 * Rebuilds Designer objects from a Parcel through Designer's protected constructor and hands out
 * Designer arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class DesignerCreator implements Parcelable.Creator<Designer> {

    @Override
    public Designer createFromParcel(Parcel in) {
        return new Designer(in);
    }

    @Override
    public Designer[] newArray(int size) {
        return new Designer[size];
    }
}
