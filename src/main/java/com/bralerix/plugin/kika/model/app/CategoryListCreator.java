/*
 * Rebuilds CategoryList objects from a Parcel through CategoryList's protected constructor and
 * returns CategoryList arrays of the requested size, all slots null.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryListCreator implements Parcelable.Creator<CategoryList> {

    @Override
    public CategoryList createFromParcel(Parcel in) {
        return new CategoryList(in);
    }

    @Override
    public CategoryList[] newArray(int size) {
        return new CategoryList[size];
    }
}
