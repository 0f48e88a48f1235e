/*
 * Wraps a list of Theme objects that Gson fills from the theme_list JSON key, so the whole list
 * can be parcelled through ThemeListCreator.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeList implements Parcelable {

    public static final Parcelable.Creator<ThemeList> CREATOR = new ThemeListCreator();

    @SerializedName("theme_list")
    public List<Theme> themeList;

    public ThemeList() {

    }

    protected ThemeList(Parcel in) {
        // Each element is rebuilt through Theme.CREATOR, pairing with writeTypedList in
        // writeToParcel; a null list written out comes back as null.
        themeList = in.createTypedArrayList(Theme.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ThemeList{" +
                "themeList=" + themeList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(themeList);
    }
}
