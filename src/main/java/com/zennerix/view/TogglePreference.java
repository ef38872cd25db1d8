/*
 * Restyles a checkbox preference's row each time it is bound. It walks the bound item view
 * recursively and, for every descendant that is not a group, applies the primary font to text
 * views and swaps the checkbox's standard button for a toggle drawable at fixed dimensions.
 * Styling runs on every bind, so rows the list reuses are restyled too.
 */
package com.zennerix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.zennerix.R;
import com.zennerix.view.typefaced.TypefaceManager;

public class TogglePreference extends CheckBoxPreference {
    public TogglePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TogglePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TogglePreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        loopOverViewGroup(holder.itemView);
    }

    /**
     * Recurses into nested groups and styles only leaves; a root that is not a ViewGroup is left
     * untouched. Because CheckBox is a TextView subclass, a checkbox leaf gets both the font and
     * the toggle look.
     */
    private void loopOverViewGroup(View view) {
        if(view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                if(child instanceof ViewGroup) {
                    loopOverViewGroup(child);
                } else {
                    setTypeFace(child);
                    setCheckboxImage(child);
                }
            }
        }
    }

    private void setTypeFace(View view) {
        if(view instanceof TextView){
            // The font is looked up by the name in the primary_font string; when the manager
            // returns null the view keeps its current typeface.
            final Typeface typeface = TypefaceManager.get().getTypeface(getContext().getString(R.string.primary_font));
            if(typeface != null) {
                ((TextView)view).setTypeface(typeface);
            }
        }
    }

    private void setCheckboxImage(View view) {
        if(view instanceof CheckBox) {
            final CheckBox checkbox = (CheckBox) view;
            // Removing the button drawable leaves the background drawable as the checkbox's only
            // visible image, and the fixed width and height then size it.
            checkbox.setButtonDrawable(null);
            checkbox.setBackgroundResource(R.drawable.toggle_drawable);
            final ViewGroup.LayoutParams layoutParams = checkbox.getLayoutParams();
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.settings_auto_toggle_width);
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.settings_auto_toggle_height);
            checkbox.setLayoutParams(layoutParams);
            view.setVerticalScrollBarEnabled(false);
            view.setHorizontalScrollBarEnabled(false);
        }
    }
}
