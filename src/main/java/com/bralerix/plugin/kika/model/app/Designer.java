/*
 * Holds one designer record that Gson fills from JSON and that Android carries between components
 * as a Parcelable. The only SerializedName, on link, names the field's own key, so under Gson's
 * default policy every JSON key here equals its field name. DesignerCreator restores instances
 * through the Parcel constructor, which mirrors writeToParcel.
 */
package com.bralerix.plugin.kika.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Designer implements Parcelable {
    public int id;
    public String key;
    public String name;
    public String icon;
    public String description;
    @SerializedName("link")
    public String link;
    public String cover;

    public Designer() {
    }

    @Override
    public String toString() {
        return "Designer{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read one int and then six strings in write order; a field added on one side only would
     * push every later string into the wrong field.
     */
    protected Designer(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        icon = in.readString();
        description = in.readString();
        link = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeString(cover);
    }

    /**
     * Parcel looks this field up by name, so it has to stay public, static and non-null.
     */
    public static final Parcelable.Creator<Designer> CREATOR = new DesignerCreator();
}
