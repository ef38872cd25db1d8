/*
 * An AutoCompleteTextView that reads a font file name from the TypefacedText styleable in its
 * layout attributes and applies the matching cached Typeface from TypefaceManager. Each
 * constructor calls init after super, so a view built in code without attributes keeps the default
 * font.
 */
package com.zennerix.view.typefaced;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zennerix.R;

public class TypefacedAutoCompleteTextView extends AutoCompleteTextView {
    public TypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    public TypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TypefacedAutoCompleteTextView(final Context context) {
        super(context);
        init(context, null);
    }

    private void init(final Context context, final AttributeSet attrs) {
        if(attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText);
        String typefaceFileName = a.getString(0);
        // isInEditMode skips font loading in the layout editor preview. An empty or missing
        // attribute also leaves the default font.
        if(!isInEditMode() && !TextUtils.isEmpty(typefaceFileName)) {
            Typeface typeface = TypefaceManager.get().getTypeface(typefaceFileName);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
        // Recycled only after the string has been read, on every path that obtained the array.
        a.recycle();
    }
}
