/*
 * Connects AccountEventsListItemViewHolder to its row layout: each view field is looked up by id
 * in the source view with its type checked, and the click capture view gets a debouncing click
 * listener that calls onClickEventRow. unbind clears the fields, removes that click listener and
 * forgets the target; a second unbind throws IllegalStateException.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class AccountEventsListItemViewHolder_ViewBinding implements Unbinder
{
    private AccountEventsListItemViewHolder target;

    /**
     * Kept so unbind can remove the click listener set in the constructor.
     */
    private View clickCaptureView;

    public AccountEventsListItemViewHolder_ViewBinding(final AccountEventsListItemViewHolder target, View source)
    {
        this.target = target;

        target.m_baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'm_baseLayout'", RelativeLayout.class);
        target.m_coverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image_view, "field 'm_coverImageView'", ImageView.class);
        target.m_nameTextView = Utils.findRequiredViewAsType(source, R.id.event_name_text_view, "field 'm_nameTextView'", TextView.class);
        target.m_startTextView = Utils.findRequiredViewAsType(source, R.id.event_start_text_view, "field 'm_startTextView'", TextView.class);
        target.m_endTextView = Utils.findRequiredViewAsType(source, R.id.event_end_text_view, "field 'm_endTextView'", TextView.class);

        clickCaptureView = Utils.findRequiredView(source, R.id.click_capture_view, "method 'onClickEventRow'");
        // DebouncingOnClickListener ignores clicks that come in quick succession after one it has
        // handled, so a fast double tap reports the row once.
        clickCaptureView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClickEventRow(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        final AccountEventsListItemViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.m_baseLayout = null;
        target.m_coverImageView = null;
        target.m_nameTextView = null;
        target.m_startTextView = null;
        target.m_endTextView = null;

        clickCaptureView.setOnClickListener(null);
        clickCaptureView = null;
    }
}
