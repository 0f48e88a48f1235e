/*
 * Rebuilds EmojiList objects from a Parcel through EmojiList's protected constructor and returns
 * EmojiList arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class EmojiListCreator implements Parcelable.Creator<EmojiList> {

    @Override
    public EmojiList createFromParcel(Parcel in) {
        return new EmojiList(in);
    }

    @Override
    public EmojiList[] newArray(int size) {
        return new EmojiList[size];
    }
}
