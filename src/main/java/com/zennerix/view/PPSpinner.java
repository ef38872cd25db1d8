/*
 * A Spinner that also reports setSelection calls for the position that is already selected, which
 * the standard selection listener ignores since it only fires on a change. Both setSelection
 * overloads compare before calling super and then notify the optional PPSpinnerListener.
 */
package com.zennerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class PPSpinner extends Spinner {
    public interface PPSpinnerListener {
        public void onSameItemSelected(final AdapterView<?> a_parent, final View a_view, final int a_position, final long a_id);
    }

    private PPSpinnerListener m_sameItemSpinnerListener;

    public PPSpinner(final Context context) {
        super(context);
    }

    public PPSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PPSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSameItemSpinnerListener(final PPSpinnerListener a_sameItemSpinnerListener) {
        m_sameItemSpinnerListener = a_sameItemSpinnerListener;
    }

    @Override
    public void setSelection(final int a_position, final boolean a_animate) {
        // Compared before super runs, because afterwards the two positions would always match.
        final boolean sameSelected = a_position == getSelectedItemPosition();
        super.setSelection(a_position, a_animate);
        if (sameSelected && m_sameItemSpinnerListener != null) {
            m_sameItemSpinnerListener.onSameItemSelected(this, getSelectedView(), a_position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(final int a_position) {
        // Same check as the two-argument overload, so either call path reports a repeated
        // selection.
        final boolean sameSelected = a_position == getSelectedItemPosition();
        super.setSelection(a_position);
        if (sameSelected && m_sameItemSpinnerListener != null) {
            m_sameItemSpinnerListener.onSameItemSelected(this, getSelectedView(), a_position, getSelectedItemId());
        }
    }
}
