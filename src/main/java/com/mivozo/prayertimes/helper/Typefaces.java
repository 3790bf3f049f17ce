/*
 * Caches font assets by path in one static map, so each file is read once per process. The method
 * is synchronized because every caller shares this plain HashMap.
 */
package com.mivozo.prayertimes.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Loads each font asset once and hands out the same Typeface afterwards. */
public class Typefaces {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
