/*
 * Rebuilds SoundList objects from a Parcel through SoundList's protected constructor and returns
 * SoundList arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class SoundListCreator implements Parcelable.Creator<SoundList> {

    @Override
    public SoundList createFromParcel(Parcel in) {
        return new SoundList(in);
    }

    @Override
    public SoundList[] newArray(int size) {
        return new SoundList[size];
    }
}
