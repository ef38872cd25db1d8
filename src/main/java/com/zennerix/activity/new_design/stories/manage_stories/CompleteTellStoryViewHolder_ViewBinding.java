/*
 * Connects a CompleteTellStoryViewHolder to its row layout by looking up each view id in the
 * source view and assigning it to the matching holder field. It also routes taps on the
 * click-capture view to onClickRow through a debouncing listener. unbind reverses all of this and
 * may run only once for each binding.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CompleteTellStoryViewHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value means the bindings are already cleared.
     */
    private CompleteTellStoryViewHolder target;

    /**
     * Kept so unbind can detach the click listener it installed.
     */
    private View completeRowClickCaptureView;

    public CompleteTellStoryViewHolder_ViewBinding(final CompleteTellStoryViewHolder in_target, View in_source) {
        target = in_target;

        // findRequiredViewAsType fails with an exception naming the field if the id is missing
        // from the layout or the view has a different type, so a layout change shows up when the
        // holder is created.
        in_target.m_baseLayout = Utils.findRequiredViewAsType(in_source, R.id.base_layout, "field 'm_baseLayout'", RelativeLayout.class);
        in_target.m_timeTextView = Utils.findRequiredViewAsType(in_source, R.id.time_text_view, "field 'm_timeTextView'", TextView.class);
        in_target.m_messageTextView = Utils.findRequiredViewAsType(in_source, R.id.message_text_view, "field 'm_messageTextView'", TextView.class);
        in_target.m_countTextView = Utils.findRequiredViewAsType(in_source, R.id.count_text_view, "field 'm_countTextView'", TextView.class);
        in_target.m_sentIconImageView = Utils.findRequiredViewAsType(in_source, R.id.sent_icon, "field 'm_sentIconImageView'", ImageView.class);
        in_target.m_receivedIconImageView = Utils.findRequiredViewAsType(in_source, R.id.received_icon, "field 'm_receivedIconImageView'", ImageView.class);
        in_target.m_influencerIconImageView = Utils.findRequiredViewAsType(in_source, R.id.influencer_icon, "field 'm_influencerIconImageView'", ImageView.class);
        // The shadow field is a plain View, so no type check is applied to it.
        in_target.m_shadowView = Utils.findRequiredView(in_source, R.id.shadow_view, "field 'm_shadowView'");
        in_target.m_userImageView = Utils.findRequiredViewAsType(in_source, R.id.user_image_view, "field 'm_userImageView'", ImageView.class);
        in_target.m_requestTypeImageView = Utils.findRequiredViewAsType(in_source, R.id.request_type_image_view, "field 'm_requestTypeImageView'", ImageView.class);

        // The description names the target method, so a failed lookup reports which click handler
        // lost its view.
        completeRowClickCaptureView = Utils.findRequiredView(in_source,R.id.complete_row_click_capture_view, "method 'onClickRow'");

        // DebouncingOnClickListener drops repeated taps that arrive in quick succession, so a
        // double tap does not report the row twice.
        completeRowClickCaptureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View in_view) {
                in_target.onClickRow(in_view);
            }
        });
    }

    @Override
    public void unbind() {
        CompleteTellStoryViewHolder in_target = target;
        if (in_target == null) {
            // A second unbind call is treated as an error rather than ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled, so any later unbind call hits the exception above.
        target = null;

        in_target.m_baseLayout = null;
        in_target.m_timeTextView = null;
        in_target.m_messageTextView = null;
        in_target.m_countTextView = null;
        in_target.m_sentIconImageView = null;
        in_target.m_receivedIconImageView = null;
        in_target.m_influencerIconImageView = null;
        in_target.m_shadowView = null;
        in_target.m_userImageView = null;
        in_target.m_requestTypeImageView = null;

        // Detaching the listener stops the view from calling back into a holder whose fields are
        // now null.
        completeRowClickCaptureView.setOnClickListener(null);
        completeRowClickCaptureView = null;
    }
}
