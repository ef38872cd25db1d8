package com.zennerix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.zennerix.R;
import com.zennerix.view.typefaced.TypefaceManager;

/**
 * A preference that redraws every TextView in its row with the primary font. It can also apply a
 * fixed text color and suppress its dialog on click.
 */
public class PrimaryFontEditTextPreference extends EditTextPreference {
    private Integer m_customTextColor;
    private boolean m_overrideClickAction;

    public PrimaryFontEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PrimaryFontEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PrimaryFontEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrimaryFontEditTextPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        //call super before to let the parent set up the View
        super.onBindViewHolder(holder);

        //look for every TextView inside the standard Android Preference layout
        // and replace the font with our custom Font
        View layout = holder.itemView;
        loopOverViewGroup(layout);
    }

    /**
     * Loops over views to enhance any TextViews with a custom font.
     */
    private void loopOverViewGroup(View view) {
        // Only ViewGroups are walked, and only non-group children reach setTypeFace. A root that
        // is itself a TextView is left unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if(child instanceof ViewGroup) {
                    loopOverViewGroup(child);
                }else {
                    setTypeFace(child);
                }
            }
        }
    }

    /**
     * Replaces the font for a TextView with the application primary font (defined in strings).
     */
    private void setTypeFace(View childView) {
        if (childView instanceof TextView) {
            String primaryFont = getContext().getString(R.string.primary_font);

            Typeface primaryFace = TypefaceManager.get().getTypeface(primaryFont);

            // If the primary font cannot be loaded, neither the font nor the custom color is
            // applied, so the color override depends on the typeface existing.
            if(primaryFace != null) {
                TextView textView = (TextView) childView;
                textView.setTypeface(primaryFace);
                if (m_customTextColor != null) {
                    textView.setTextColor(m_customTextColor);
                }
            }
        }
    }

    /**
     * Expects a resolved color value, not a resource ID. It takes effect only on the next bind.
     */
    public void setTextColor(int textColor) {
        this.m_customTextColor = textColor;
    }

    /**
     * Prevent the dialog from opening when the preference is clicked.
     */
    public void setOverrideClickAction(boolean overrideClickAction) {
        this.m_overrideClickAction = overrideClickAction;
    }

    @Override
    protected void onClick() {
        // While the override is set, a click does nothing and the edit dialog never opens.
        if (!m_overrideClickAction) {
            super.onClick();
        }
    }
}
