/*
 * Keeps the stickers saved on the device as one JSON array under a single key of the sticker
 * preferences file, read and rewritten whole with Gson. A save loads the whole list, replaces or
 * appends the sticker, then writes the list back. Both methods are synchronized on the one
 * instance, so two saves in this process do not drop each other's entry.
 */
package com.bralerix.plugin.kika.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.managers.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers saved on this device, kept as one JSON list in SharedPreferences.
 */
public class StickerManager {
    private static final String PREF_NAME = "sticker";
    private static final String KEY_LOCAL_STICKERS = "local_stickers";

    private static StickerManager instance;
    private final Gson gson = new Gson();

    private StickerManager() {
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null)
                    instance = new StickerManager();
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: an empty list when nothing is saved.
     */
    public synchronized List<Sticker> loadLocalStickerFromSharedPreferences() {
        String json = getPreferences().getString(KEY_LOCAL_STICKERS, null);
        List<Sticker> stickers = null;
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken gives Gson the element type, so entries come back as Sticker objects
            // rather than maps.
            stickers = gson.fromJson(json, new TypeToken<List<Sticker>>() {
            }.getType());
        }
        // This also covers stored JSON that Gson reads as null.
        return stickers != null ? stickers : new ArrayList<Sticker>();
    }

    /**
     * Adds the sticker to the saved list, replacing an equal one (see Sticker#equals).
     */
    public synchronized void saveLocalStickerToSharedPreferences(Sticker sticker) {
        List<Sticker> stickers = loadLocalStickerFromSharedPreferences();
        int index = stickers.indexOf(sticker);
        if (index >= 0) {
            stickers.set(index, sticker);
        } else {
            stickers.add(sticker);
        }
        // apply updates the preferences in memory at once and writes to disk in the background, so
        // a load right after already sees the new list.
        getPreferences().edit().putString(KEY_LOCAL_STICKERS, gson.toJson(stickers)).apply();
    }
}
