package com.bralerix.plugin;

/**
 * Which kind of keyboard resource this build of the plug-in is. This app is a theme.
 */
public final class BuildConfig {
    public static final boolean THEME = true;
    public static final boolean EMOJI = false;
    public static final boolean STICKER = false;
    public static final boolean SOUND = false;
    public static final boolean SHOW_AD = true;
}
