/*
 * Holds one entry with an icon, language, version, name and download URL, filled by Gson with
 * download_url mapped onto downloadUrl. It travels between Android components as a Parcelable, and
 * DictCreator rebuilds it through the Parcel constructor.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Dict implements Parcelable {
    public String icon;
    public String language;
    public int version;
    public String name;
    @SerializedName("download_url")
    public String downloadUrl;

    public Dict() {
    }

    @Override
    public String toString() {
        return "Dict{" +
                "icon='" + icon + '\'' +
                ", language='" + language + '\'' +
                ", version=" + version +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Here a string, icon, comes first and version is the only int, read third; this order has to
     * keep matching writeToParcel, or version would be read from string data.
     */
    protected Dict(Parcel in) {
        icon = in.readString();
        language = in.readString();
        version = in.readInt();
        name = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(language);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(downloadUrl);
    }

    /**
     * Parcel looks this field up by name when it unmarshals a Dict.
     */
    public static final Parcelable.Creator<Dict> CREATOR = new DictCreator();
}
