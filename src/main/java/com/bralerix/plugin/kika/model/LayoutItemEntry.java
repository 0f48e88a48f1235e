package com.bralerix.plugin.kika.model;

import com.bralerix.plugin.kika.model.app.Item;

import java.util.List;

/**
 * One row of a layout list as the adapters show it: the view type, the layout's key, title and
 * link, and the items this row shows (all of a slider or list layout, one item of a single,
 * linear or banner layout, two of a double layout, none for a title row).
 */
public class LayoutItemEntry {
    private final int type;
    private final String key;
    private final String title;
    private final String url;
    private final List<Item> items;

    public LayoutItemEntry(int type, String key, String title, String url, List<Item> items) {
        this.type = type;
        this.key = key;
        this.title = title;
        this.url = url;
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<Item> getItems() {
        return items;
    }
}
