/*
 * Wraps the designer list that Gson reads from the JSON key design_list and passes it through a
 * Parcel as a typed list. Each element uses Designer's writeToParcel and is rebuilt via
 * Designer.CREATOR, while DesignerListCreator restores the wrapper.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DesignerList implements Parcelable {
    @SerializedName("design_list")
    public List<Designer> designerList;

    public DesignerList() {
    }

    @Override
    public String toString() {
        return "DesignerList{" +
                "designerList=" + designerList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DesignerList(Parcel in) {
        // Gives null when null was written, otherwise a new ArrayList in the written order.
        designerList = in.createTypedArrayList(Designer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(designerList);
    }

    public static final Parcelable.Creator<DesignerList> CREATOR = new DesignerListCreator();
}
