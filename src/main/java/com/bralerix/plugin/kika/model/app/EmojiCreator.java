/*
 * Rebuilds Emoji objects from a Parcel through Emoji's protected constructor and returns Emoji
 * arrays of the requested size.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class EmojiCreator implements Parcelable.Creator<Emoji> {

    @Override
    public Emoji createFromParcel(Parcel in) {
        return new Emoji(in);
    }

    @Override
    public Emoji[] newArray(int size) {
        return new Emoji[size];
    }
}
