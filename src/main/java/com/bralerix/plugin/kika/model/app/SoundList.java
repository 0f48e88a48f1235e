/*
 * Wraps the list that Gson reads from the JSON key sound_list and passes it through a Parcel as a
 * typed list. Each Sound is written by its own writeToParcel and rebuilt via Sound.CREATOR, while
 * SoundListCreator restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SoundList implements Parcelable {
    @SerializedName("sound_list")
    public List<Sound> soundList;

    public SoundList() {
    }

    @Override
    public String toString() {
        return "SoundList{" +
                "soundList=" + soundList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SoundList(Parcel in) {
        // Gives null when null was written, otherwise a new ArrayList.
        soundList = in.createTypedArrayList(Sound.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(soundList);
    }

    public static final Parcelable.Creator<SoundList> CREATOR = new SoundListCreator();
}
