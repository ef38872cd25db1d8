package com.zennerix.view.typefaced;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.zennerix.R;

/**
 * Button in the font named by its TypefacedText attribute.
 */
public class TypefacedButton extends Button {
    public TypefacedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TypefacedButton(final Context context) {
        super(context);
    }

    /**
     * A view built in code, an empty attribute and the layout editor preview keep the default
     * typeface.
     */
    private void init(final Context context, final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText);
        String typefaceFileName = a.getString(R.styleable.TypefacedText_customTypeface);
        if (!isInEditMode() && !TextUtils.isEmpty(typefaceFileName)) {
            setTypeface(TypefaceManager.get().getTypeface(typefaceFileName));
        }
        a.recycle();
    }
}
