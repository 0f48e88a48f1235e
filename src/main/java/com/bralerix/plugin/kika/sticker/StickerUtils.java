package com.bralerix.plugin.kika.sticker;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.ui.StickerOnlineDetailActivity;

public class StickerUtils {

    /**
     * Opens the detail with the whole entry; index is the sticker's position in its list.
     */
    public static void gotoStickerDetailActivity(Context context, Sticker sticker, int index) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("sticker_data", sticker);
        intent.putExtra("sticker_index", index);
        context.startActivity(intent);
    }

    /**
     * Opens the detail by key; the detail fetches the entry.
     */
    public static void gotoStickerDetailActivity(Context context, String key, int index) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("key_item", key);
        intent.putExtra("sticker_index", index);
        context.startActivity(intent);
    }
}
