/*
 * Checkbox drawn as a switch: each constructor removes the standard check mark and sets a toggle
 * drawable as the background, so views made in code and views made from a layout look the same.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zennerix.R;

public class ToggleSwitch extends AppCompatCheckBox {

    public ToggleSwitch(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureAsSwitch();
    }

    public ToggleSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        configureAsSwitch();
    }

    public ToggleSwitch(final Context context) {
        super(context);
        configureAsSwitch();
    }

    private void configureAsSwitch() {
        this.setButtonDrawable(null);
        this.setBackgroundResource(R.drawable.blue_toggle_drawable);
    }
}
