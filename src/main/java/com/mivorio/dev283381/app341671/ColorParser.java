/*
 * Thin static wrapper around Android's Color.parseColor; the private constructor prevents any
 * instance.
 */
package com.mivorio.dev283381.app341671;

import android.graphics.Color;

/** Parses "#rrggbb" or "#aarrggbb"; anything else throws IllegalArgumentException. */
final class ColorParser {
    private ColorParser() {
    }

    static int parse(String color) {
        return Color.parseColor(color);
    }
}
