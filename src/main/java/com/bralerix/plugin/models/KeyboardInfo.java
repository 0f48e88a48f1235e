/*
 * Holds one keyboard entry (id, priority, package name) that Gson can fill from JSON, taking the
 * package name from the "appPkgName" key, and that can be passed between components in a Parcel;
 * sorting a list of entries puts the highest priority first.
 */
package com.bralerix.plugin.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyboardInfo implements Parcelable, Comparable<KeyboardInfo> {
    public int id;
    public int priority;

    @SerializedName("appPkgName")
    public String packageName;

    public KeyboardInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (id, priority, name), so the
     * two must change together.
     */
    protected KeyboardInfo(Parcel in) {
        id = in.readInt();
        priority = in.readInt();
        packageName = in.readString();
    }

    public static final Creator<KeyboardInfo> CREATOR = new Creator<KeyboardInfo>() {
        @Override
        public KeyboardInfo createFromParcel(Parcel in) {
            return new KeyboardInfo(in);
        }

        @Override
        public KeyboardInfo[] newArray(int size) {
            return new KeyboardInfo[size];
        }
    };

    @Override
    public int compareTo(KeyboardInfo another) {
        // Descending order: for this.priority 5 and another.priority 3 the result is 3 - 5 = -2,
        // so this entry sorts first.
        return another.priority - priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(priority);
        dest.writeString(packageName);
    }

    @Override
    public String toString() {
        return "KeyboardInfo{" +
                "id=" + id + "priority=" + priority +
                ", name='" + packageName + '\'' +
                '}';
    }
}
