/*
 * Parcelable.Creator for StickerList: it rebuilds an instance through the protected parcel
 * constructor and allocates StickerList arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerListCreator implements Parcelable.Creator<StickerList> {
    @Override
    public StickerList createFromParcel(Parcel in) {
        return new StickerList(in);
    }

    @Override
    public StickerList[] newArray(int size) {
        return new StickerList[size];
    }
}
