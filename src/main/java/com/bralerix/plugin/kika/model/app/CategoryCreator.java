package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Category through its protected constructor from the same package.
 */
final class CategoryCreator implements Parcelable.Creator<Category> {

    @Override
    public Category createFromParcel(Parcel in) {
        return new Category(in);
    }

    @Override
    public Category[] newArray(int size) {
        return new Category[size];
    }
}
