/*
 * Wraps the list that Gson reads from the JSON key category_list and sends it through a Parcel as
 * a typed list. Each element goes through its own writeToParcel and comes back through
 * Category.CREATOR, and CategoryListCreator calls the Parcel constructor to restore the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryList implements Parcelable {

    @SerializedName("category_list")
    public List<Category> categoryList;

    public CategoryList() {
    }

    @Override
    public String toString() {
        return "CategoryList{" +
                "categoryList=" + categoryList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected CategoryList(Parcel in) {
        // Gives null when null was written and an ArrayList otherwise, so callers must handle a
        // null categoryList.
        categoryList = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categoryList);
    }

    public static final Parcelable.Creator<CategoryList> CREATOR = new CategoryListCreator();
}
