package com.bralerix.plugin.kika.utils;

import android.text.TextUtils;

import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.LayoutItem;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUtils {

    private static final int TYPE_SLIDER = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_SINGLE = 3;
    private static final int TYPE_SINGLE_WIDE = 4;
    private static final int TYPE_LINEAR = 5;
    private static final int TYPE_BANNER = 6;
    private static final int TYPE_LIST = 7;
    private static final int TYPE_DOUBLE = 10;

    /**
     * Turns the server's layouts into the rows the layout adapters show. A layout with a title
     * starts with a title row. Slider and list layouts give one row holding all their items;
     * single, wide single, linear and banner layouts one row per item; double layouts one row per
     * pair, the last row holding one item when the count is odd. Other layout types give no rows.
     */
    public static List<LayoutItemEntry> formatHomeLayoutData(List<LayoutItem> layoutItems) {
        List<LayoutItemEntry> entries = new ArrayList<>();
        if (layoutItems == null) {
            return entries;
        }
        for (LayoutItem layout : layoutItems) {
            if (!TextUtils.isEmpty(layout.title)) {
                entries.add(new LayoutItemEntry(TYPE_TITLE, layout.key, layout.title, layout.url,
                        Collections.<Item>emptyList()));
            }
            List<Item> items = layout.items;
            if (items == null || items.isEmpty()) {
                continue;
            }
            switch (layout.type) {
                case TYPE_SLIDER:
                case TYPE_LIST:
                    entries.add(entry(layout, new ArrayList<>(items)));
                    break;
                case TYPE_SINGLE:
                case TYPE_SINGLE_WIDE:
                case TYPE_LINEAR:
                case TYPE_BANNER:
                    for (Item item : items) {
                        entries.add(entry(layout, Collections.singletonList(item)));
                    }
                    break;
                case TYPE_DOUBLE:
                    for (int i = 0; i < items.size(); i += 2) {
                        entries.add(entry(layout,
                                new ArrayList<>(items.subList(i, Math.min(i + 2, items.size())))));
                    }
                    break;
                default:
                    break;
            }
        }
        return entries;
    }

    private static LayoutItemEntry entry(LayoutItem layout, List<Item> items) {
        return new LayoutItemEntry(layout.type, layout.key, layout.title, layout.url, items);
    }

    /**
     * Whether the package is installed on this device.
     */
    public static boolean hasDownloaded(String pkgName) {
        return AppUtils.isPackageInstalled(App.getContext(), pkgName);
    }

    public static boolean hasDownloaded(Item item) {
        return hasDownloaded(item.pkgName);
    }
}
