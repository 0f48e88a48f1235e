package com.bralerix.plugin.kika.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One layout page of the catalog (home, themes, designers): its rows in order.
 */
public class LayoutList {
    @SerializedName("layout_list")
    public List<LayoutItem> layoutList;
}
