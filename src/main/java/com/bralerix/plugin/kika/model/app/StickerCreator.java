/*
 * Rebuilds Sticker objects from a Parcel through Sticker's protected constructor, and allocates
 * Sticker arrays for the Parcelable framework.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerCreator implements Parcelable.Creator<Sticker> {
    @Override
    public Sticker createFromParcel(Parcel in) {
        return new Sticker(in);
    }

    @Override
    public Sticker[] newArray(int size) {
        return new Sticker[size];
    }
}
