/*
 * Rebuilds Dict objects from a Parcel through Dict's protected constructor and returns Dict arrays
 * of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class DictCreator implements Parcelable.Creator<Dict> {

    @Override
    public Dict createFromParcel(Parcel in) {
        return new Dict(in);
    }

    @Override
    public Dict[] newArray(int size) {
        return new Dict[size];
    }
}
