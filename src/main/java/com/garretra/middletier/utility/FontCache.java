/*
 * Caches Typeface objects loaded from the app's "fonts" asset folder, keyed by file name, in
 * static fields shared by all callers. The asset folder is listed once, on the first call with a
 * non-empty name. Later calls check the cache, create a typeface only for names found in that
 * listing, and otherwise return the caller's default.
 */
package com.garretra.middletier.utility;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> typefaceCache;
    private static HashSet<String> assetFontNames;

    public static Typeface loadFont(AssetManager assets, String fontName, Typeface defaultTypeface) {
        // A null or empty name returns the default without touching assets or the caches.
        if ((fontName == null) || fontName.equals("")) return defaultTypeface;

        // The listing is built only once. If assets.list throws, the set stays empty and is never
        // retried, so every later lookup returns the default.
        if (assetFontNames == null) {
            assetFontNames = new HashSet<String>();

            try {
                String[] names = assets.list("fonts");

                for (int i = 0; i < names.length; i++) assetFontNames.add(names[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (typefaceCache == null) typefaceCache = new Hashtable<String, Typeface>();

        Typeface typeface = typefaceCache.get(fontName);

        // fontName must match a file directly under fonts/, including its extension, such as
        // "x.ttf".
        if ((typeface == null) && assetFontNames.contains(fontName)) {
            typeface = Typeface.createFromAsset(assets, "fonts/" + fontName);
            typefaceCache.put(fontName, typeface);
        }

        if (typeface != null) return typeface;
        else return defaultTypeface;
    }
}
