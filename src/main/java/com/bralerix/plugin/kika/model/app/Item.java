package com.bralerix.plugin.kika.model.app;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a layout or of the recommend list, read from JSON and passed between components
 * as a Parcelable. url is the entry's link (an app: link to a screen, or a web address).
 */
public class Item implements Parcelable {
    public String key;
    public String name;
    public String image;
    public String url;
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

    public Item() {
    }

    /**
     * The link parsed as a Uri, or null when the item has none.
     */
    public Uri uri() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the six strings in writeToParcel's order.
     */
    protected Item(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
    }

    public static final Parcelable.Creator<Item> CREATOR = new ItemCreator();
}
