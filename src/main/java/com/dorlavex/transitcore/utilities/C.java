/*
 * Holds a process-wide Typeface cache keyed by asset path, so each font file is read from the
 * assets only once.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared app-wide resources.
 */
public class C {
    public static class Font {
        /**
         * Never cleared, so every font loaded stays cached for the life of the process.
         */
        private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

        /** Loads the asset font once; later calls return the same Typeface. */
        public static synchronized Typeface getTypeface(Context context, String assetPath) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
