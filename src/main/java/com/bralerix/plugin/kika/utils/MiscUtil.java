package com.bralerix.plugin.kika.utils;

public class MiscUtil {

    private static final float EPSILON = 0.0001F;

    /**
     * Whether two floats differ by less than a small tolerance, so rounding in a computed value
     * does not matter.
     */
    public static boolean equalFloats(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
