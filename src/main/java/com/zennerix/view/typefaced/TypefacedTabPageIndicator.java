/*
 * A TabPageIndicator that applies a font named in the TypefacedText layout attribute to its tab
 * labels. init reads the name once. notifyDataSetChanged reapplies the typeface to the tab views
 * each time the parent refreshes them, so the font persists through data changes.
 */
package com.zennerix.view.typefaced;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennerix.R;
import com.viewpagerindicator.TabPageIndicator;

public class TypefacedTabPageIndicator extends TabPageIndicator {
    /**
     * Stays null when the view is built without attributes, and then no font is applied.
     */
    String m_typefaceFileName;

    public TypefacedTabPageIndicator(final Context context) {
        super(context);
        init(context, null);
    }

    public TypefacedTabPageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Once super.notifyDataSetChanged has run, the first child is treated as the tab strip
        // holding one view per tab. Only its TextView children receive the font.
        ViewGroup tabStripGroup = (ViewGroup)getChildAt(0);
        int tabCount = tabStripGroup.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabStripGroup.getChildAt(i);
            if (child instanceof TextView && !TextUtils.isEmpty(m_typefaceFileName)) {
                // The lookup sits inside the loop, but TypefaceManager caches by name, so at most
                // the first tab can trigger an asset load.
                Typeface typeface = TypefaceManager.get().getTypeface(m_typefaceFileName);
                if (typeface != null) {
                    ((TextView) child).setTypeface(typeface);
                }
            }
        }
    }

    private void init(final Context context, final AttributeSet attrs) {
        if(attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedText);
        m_typefaceFileName = a.getString(0);
        a.recycle();
    }
}
