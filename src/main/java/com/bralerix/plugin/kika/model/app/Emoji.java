/*
 * Holds one emoji entry that Gson fills from JSON and Android carries between components as a
 * Parcelable. Identity rests on pkgName alone: equals and hashCode ignore every other field, so
 * hash sets and maps, and list lookups, treat two entries with the same pkgName as one.
 * EmojiCreator rebuilds instances through the Parcel constructor, which mirrors writeToParcel.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Emoji implements Parcelable {
    public int type;
    public int id;
    public String key;
    public String name;
    public String description;
    public int priority;
    public String icon;
    public String url;
    @SerializedName("pkg_name")
    public String pkgName;

    public Emoji() {
    }

    /**
     * Equal only to another Emoji whose pkgName matches this one's non-empty pkgName. For example,
     * entries with pkgName "a" and ids 1 and 2 are equal, while a null or empty pkgName on this
     * side always gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Emoji) {
            Emoji emoji = (Emoji) o;
            return !TextUtils.isEmpty(pkgName) && pkgName.equals(emoji.pkgName);
        }
        return false;
    }

    /**
     * Hashes pkgName only, so equal objects, which by equals share a pkgName, share a hash; null
     * maps to 0.
     */
    @Override
    public int hashCode() {
        return pkgName == null ? 0 : pkgName.hashCode();
    }

    @Override
    public String toString() {
        return "Emoji{" +
                "id='" + id + '\'' +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", priority='" + priority + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }

    /**
     * Reads id first and type last, following writeToParcel rather than the order the fields are
     * declared in; reordering either side alone would scramble the values.
     */
    protected Emoji(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        priority = in.readInt();
        icon = in.readString();
        url = in.readString();
        pkgName = in.readString();
        type = in.readInt();
    }

    public static final Parcelable.Creator<Emoji> CREATOR = new EmojiCreator();
}
