package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Item through its protected constructor from the same package.
 */
final class ItemCreator implements Parcelable.Creator<Item> {

    @Override
    public Item createFromParcel(Parcel in) {
        return new Item(in);
    }

    @Override
    public Item[] newArray(int size) {
        return new Item[size];
    }
}
