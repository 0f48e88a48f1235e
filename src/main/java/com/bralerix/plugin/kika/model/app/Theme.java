package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One theme of the catalog, read from JSON and passed between components as a Parcelable.
 */
public class Theme implements Parcelable {
    public String key;
    public String name;
    public String icon;
    public String preview;
    /**
     * The JSON key is "download_url".
     */
    @SerializedName("download_url")
    public String downloadUrl;
    /**
     * The JSON key is "pkg_name".
     */
    @SerializedName("pkg_name")
    public String pkgName;
    /**
     * The theme's designer; null when the catalog names none.
     */
    public Designer author;

    public Theme() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads six strings, then the author, in writeToParcel's order. A null author comes back
     * null.
     */
    protected Theme(Parcel in) {
        key = in.readString();
        name = in.readString();
        icon = in.readString();
        preview = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
        author = in.readParcelable(Designer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(preview);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
        dest.writeParcelable(author, flags);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new ThemeCreator();
}
