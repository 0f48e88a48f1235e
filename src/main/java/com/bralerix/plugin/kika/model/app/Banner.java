/*
 * Holds one banner entry that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The SerializedName annotations map the snake_case JSON keys onto the fields, while
 * id keeps its own name. writeToParcel and the Parcel constructor walk the same six fields in the
 * same order, and BannerCreator calls that constructor to rebuild an instance.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Banner implements Parcelable {
    public int id;
    @SerializedName("banner_name")
    public String bannerName;
    @SerializedName("banner_pic")
    public String bannerPic;
    @SerializedName("banner_key")
    public String bannerKey;
    @SerializedName("jump_type")
    public int jumpType;
    @SerializedName("jump_target")
    public String jumpTarget;

    public Banner() {
    }

    @Override
    public String toString() {
        return "Banner{" +
                "id='" + id + '\'' +
                ", bannerName='" + bannerName + '\'' +
                ", bannerPic='" + bannerPic + '\'' +
                ", bannerKey='" + bannerKey + '\'' +
                ", jumpType='" + jumpType + '\'' +
                ", jumpTarget='" + jumpTarget + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back exactly what writeToParcel wrote, int, four strings, int, string, in that
     * interleaving; swapping any two reads would shift every later value into the wrong field.
     */
    protected Banner(Parcel in) {
        id = in.readInt();
        bannerName = in.readString();
        bannerPic = in.readString();
        bannerKey = in.readString();
        jumpType = in.readInt();
        jumpTarget = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bannerName);
        dest.writeString(bannerPic);
        dest.writeString(bannerKey);
        dest.writeInt(jumpType);
        dest.writeString(jumpTarget);
    }

    /**
     * Parcel finds this field by reflection when unmarshalling a Banner, so it must stay public
     * static and non-null.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new BannerCreator();
}
