/*
 * Wraps the list that Gson reads from the JSON key emoji_list and passes it through a Parcel as a
 * typed list. Each Emoji is written by its own writeToParcel and rebuilt via Emoji.CREATOR, while
 * EmojiListCreator restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmojiList implements Parcelable {
    @SerializedName("emoji_list")
    public List<Emoji> emojiList;

    public EmojiList() {
    }

    @Override
    public String toString() {
        return "EmojiList{" +
                "emojiList=" + emojiList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected EmojiList(Parcel in) {
        // Gives null when null was written, otherwise a new ArrayList.
        emojiList = in.createTypedArrayList(Emoji.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(emojiList);
    }

    public static final Parcelable.Creator<EmojiList> CREATOR = new EmojiListCreator();
}
