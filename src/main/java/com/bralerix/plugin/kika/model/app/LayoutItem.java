/*
 * Holds one layout entry with scalar fields, a nested list of Item objects and a raw extra map,
 * and carries it through a Parcel. No field carries a SerializedName annotation. LayoutItemCreator
 * restores instances through the Parcel constructor, which reads back in the order writeToParcel
 * writes.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class LayoutItem implements Parcelable {
    public int type;
    public String title;
    public String key;
    public String background;
    public String url;
    public List<Item> items;
    public int prefer;
    public HashMap extra;

    public LayoutItem() {
    }


    @Override
    public String toString() {
        return "LayoutItem{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", key='" + key + '\'' +
                ", background='" + background + '\'' +
                ", url='" + url + '\'' +
                ", items=" + items +
                ", prefer=" + prefer +
                ", extra=" + extra +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Follows writeToParcel step by step: the typed Item list sits between url and prefer, so it
     * must be read at that point, and a list written as null comes back null.
     */
    protected LayoutItem(Parcel in) {
        type = in.readInt();
        title = in.readString();
        key = in.readString();
        background = in.readString();
        url = in.readString();
        items = in.createTypedArrayList(Item.CREATOR);
        prefer = in.readInt();
        // Pairs with writeMap. Each map entry goes through Parcel's generic value encoding, so
        // extra may hold only types Parcel.writeValue accepts, and writing fails on any other.
        extra = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(key);
        dest.writeString(background);
        dest.writeString(url);
        dest.writeTypedList(items);
        dest.writeInt(prefer);
        dest.writeMap(extra);
    }

    public static final Parcelable.Creator<LayoutItem> CREATOR = new LayoutItemCreator();
}
