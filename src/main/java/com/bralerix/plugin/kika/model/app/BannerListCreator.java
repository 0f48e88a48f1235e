/*
 * Rebuilds BannerList objects from a Parcel through BannerList's protected constructor and returns
 * BannerList arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerListCreator implements Parcelable.Creator<BannerList> {

    @Override
    public BannerList createFromParcel(Parcel in) {
        return new BannerList(in);
    }

    @Override
    public BannerList[] newArray(int size) {
        return new BannerList[size];
    }
}
