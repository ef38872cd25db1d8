/*
 * Caches Typeface objects loaded from the app's assets under "font/", keyed by filename, behind a
 * lazily created shared instance, so each font file is read from assets only once per instance.
 */
package com.example.chatlibrary.commons.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

/**
 * 缓存并管理应用里面Font
 */
public class TypefaceManager {
    private static TypefaceManager s_manager;

    /* 缓存的collection */
    private SimpleArrayMap<String, Typeface> m_typefaces;

    private TypefaceManager() {
        m_typefaces = new SimpleArrayMap<String, Typeface>();
    }

    /**
     * Replaces any existing instance with a new one, which throws away the cache; the context
     * argument is not used.
     */
    public static void init(final Context context) {
        s_manager = new TypefaceManager();
    }

    public static TypefaceManager get() {
        if (s_manager == null) {
            s_manager = new TypefaceManager();
        }
        return s_manager;
    }

    /**
     * Checks the cache first and, on a miss, loads "font/" + filename from the assets and stores
     * it, so a second call with "a.ttf" returns the same Typeface object; if createFromAsset
     * throws, nothing is cached.
     */
    public Typeface getTypeface(final Context context, String typefaceFilename) {
        Typeface result = m_typefaces.get(typefaceFilename);
        if (result == null) {
            result = Typeface.createFromAsset(context.getAssets(), "font/" + typefaceFilename);
            m_typefaces.put(typefaceFilename, result);
        }
        return result;
    }
}
