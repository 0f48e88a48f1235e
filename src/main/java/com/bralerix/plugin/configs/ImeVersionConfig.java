/*
 * Looks up, for an input method package name, the int stored for it in the table of the feature
 * this build enables. Four fixed tables are filled once when the class loads, and
 * getSupportVersion picks one of them by the BuildConfig feature flags and returns that package's
 * entry, or 0 when the package is not listed.
 */
package com.bralerix.plugin.configs;

import com.bralerix.plugin.BuildConfig;

import java.util.LinkedHashMap;

public class ImeVersionConfig {

    /**
     * Keyed by package name. The tables are LinkedHashMaps, so iteration follows the order of the
     * put calls below, and only the theme table lists com.ikeyboard.theme.petal.
     */
    public static LinkedHashMap<String, Integer> themeSupportImeVersionMap;
    public static LinkedHashMap<String, Integer> emojiSupportImeVersionMap;
    public static LinkedHashMap<String, Integer> stickerSupportImeVersionMap;
    public static LinkedHashMap<String, Integer> soundSupportImeVersionMap;

    static {
        // Filled once at class load, before any call to getSupportVersion can read them.
        themeSupportImeVersionMap = new LinkedHashMap<>();
        emojiSupportImeVersionMap = new LinkedHashMap<>();
        stickerSupportImeVersionMap = new LinkedHashMap<>();
        soundSupportImeVersionMap = new LinkedHashMap<>();
        // theme
        themeSupportImeVersionMap.put("com.qisiemoji.inputmethod", 129);
        themeSupportImeVersionMap.put("com.emoji.coolkeyboard", 10);
        themeSupportImeVersionMap.put("com.emoji.ikeyboard", 34);
        themeSupportImeVersionMap.put("com.ikeyboard.theme.petal", 1);

        // emoji
        emojiSupportImeVersionMap.put("com.qisiemoji.inputmethod", 1267);
        emojiSupportImeVersionMap.put("com.emoji.coolkeyboard", 108);
        emojiSupportImeVersionMap.put("com.emoji.ikeyboard", 200);

        // sticker
        stickerSupportImeVersionMap.put("com.qisiemoji.inputmethod", 221);
        stickerSupportImeVersionMap.put("com.emoji.coolkeyboard", 81);
        stickerSupportImeVersionMap.put("com.emoji.ikeyboard", 131);

        // sound
        soundSupportImeVersionMap.put("com.qisiemoji.inputmethod", 162);
        soundSupportImeVersionMap.put("com.emoji.coolkeyboard", 23);
        soundSupportImeVersionMap.put("com.emoji.ikeyboard", 51);
    }

    /**
     * Returns 0 when the package is absent from the chosen table or no flag is set. A null name
     * also gives 0, since no null key is ever put.
     */
    public static int getSupportVersion(String packageName) {
        int supportVersionCode = 0;

        if ("pack".equalsIgnoreCase("pack")) {
            // Flags are tested in the order THEME, EMOJI, STICKER, SOUND and the first true one
            // wins. With THEME set, com.emoji.coolkeyboard gives 10, while
            // com.ikeyboard.theme.petal gives 1 under THEME but 0 under EMOJI.
            if (BuildConfig.THEME) {
                if (themeSupportImeVersionMap.containsKey(packageName)) {
                    // The containsKey check above means get never returns null here, so unboxing
                    // into int cannot fail.
                    supportVersionCode = themeSupportImeVersionMap.get(packageName);
                }
            } else if (BuildConfig.EMOJI) {
                if (emojiSupportImeVersionMap.containsKey(packageName)) {
                    supportVersionCode = emojiSupportImeVersionMap.get(packageName);
                }
            } else if (BuildConfig.STICKER) {
                if (stickerSupportImeVersionMap.containsKey(packageName)) {
                    supportVersionCode = stickerSupportImeVersionMap.get(packageName);
                }
            } else if (BuildConfig.SOUND) {
                if (soundSupportImeVersionMap.containsKey(packageName)) {
                    supportVersionCode = soundSupportImeVersionMap.get(packageName);
                }
            }

        } else if ("pack".startsWith("theme")) {
            if (themeSupportImeVersionMap.containsKey(packageName)) {
                supportVersionCode = themeSupportImeVersionMap.get(packageName);
            }
        } else if ("pack".startsWith("emoji")) {
            if (emojiSupportImeVersionMap.containsKey(packageName)) {
                supportVersionCode = emojiSupportImeVersionMap.get(packageName);
            }
        } else if ("pack".startsWith("sticker")) {
            if (stickerSupportImeVersionMap.containsKey(packageName)) {
                supportVersionCode = stickerSupportImeVersionMap.get(packageName);
            }
        } else if ("pack".startsWith("sound")) {
            if (soundSupportImeVersionMap.containsKey(packageName)) {
                supportVersionCode = soundSupportImeVersionMap.get(packageName);
            }
        }


        return supportVersionCode;
    }
}
