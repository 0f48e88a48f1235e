/*
 * Rebuilds Sound objects from a Parcel through Sound's protected constructor and returns Sound
 * arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class SoundCreator implements Parcelable.Creator<Sound> {

    @Override
    public Sound createFromParcel(Parcel in) {
        return new Sound(in);
    }

    @Override
    public Sound[] newArray(int size) {
        return new Sound[size];
    }
}
