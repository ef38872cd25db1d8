/*
 * Sets a text view's typeface from a font file name, read from the TypefacedText customTypeface
 * attribute when the view is inflated from XML, or passed later to setTypefaceFileName. The lookup
 * by name is left to the shared TypefaceManager.
 */
package com.zennerix.view.typefaced;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennerix.R;

/**
 * TextView in the font named by its TypefacedText attribute, or by setTypefaceFileName.
 */
public class TypefacedTextView extends TextView {
    public TypefacedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TypefacedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Built in code with no attribute set, so init does not run and the view keeps its default
     * typeface until setTypefaceFileName is called.
     */
    public TypefacedTextView(final Context context) {
        super(context);
    }

    private void init(final Context context, final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText);
        setTypefaceFileName(a.getString(R.styleable.TypefacedText_customTypeface));
        // The styled-attribute array goes back to the framework only after the name has been read
        // and applied.
        a.recycle();
    }

    /**
     * An empty name, and the layout editor preview, keep the current typeface.
     */
    public void setTypefaceFileName(final String typefaceFileName) {
        if (!isInEditMode() && !TextUtils.isEmpty(typefaceFileName)) {
            setTypeface(TypefaceManager.get().getTypeface(typefaceFileName));
        }
    }
}
