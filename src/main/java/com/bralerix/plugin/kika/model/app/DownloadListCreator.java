/*
 * Rebuilds DownloadList objects from a Parcel through DownloadList's protected constructor and
 * returns DownloadList arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadListCreator implements Parcelable.Creator<DownloadList> {

    @Override
    public DownloadList createFromParcel(Parcel in) {
        return new DownloadList(in);
    }

    @Override
    public DownloadList[] newArray(int size) {
        return new DownloadList[size];
    }
}
