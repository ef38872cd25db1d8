/*
 * Keeps one process-wide cache of Typeface objects loaded from the app's assets, keyed by file
 * name. init must be called with a Context before get, because get just returns the static
 * instance, which is null until then.
 */
package com.zennerix.view.typefaced;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceManager {
    private final Context m_context;
    private static TypefaceManager s_manager;
    private SimpleArrayMap<String, Typeface> m_typefaces;

    private TypefaceManager(final Context context) {
        m_context = context;
        m_typefaces = new SimpleArrayMap<>();
    }

    public static void init(final Context context) {
        s_manager = new TypefaceManager(context);
    }

    public static TypefaceManager get() {
        return s_manager;
    }

    /** Retrieves a Typeface for a filename in the "font" assets folder, caching it */
    public Typeface getTypeface(final String typefaceFilename) {
        // A cache miss loads assets/font/<name> and stores the result, so each name is read from
        // assets once per manager. Calling init again replaces the manager and its cache.
        Typeface typeface = m_typefaces.get(typefaceFilename);
        if(typeface == null) {
            typeface = Typeface.createFromAsset(m_context.getAssets(), "font/"+ typefaceFilename);
            m_typefaces.put(typefaceFilename, typeface);
        }
        return typeface;
    }
}
