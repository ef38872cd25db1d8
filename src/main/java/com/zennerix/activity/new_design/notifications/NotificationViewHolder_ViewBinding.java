/*
 * Does the view lookups and click wiring that NotificationViewHolder declares with annotations.
 * The constructor finds each required view in the row by id, casts it to the field's type and
 * assigns it. It then attaches debounced click listeners that call the holder's two click methods.
 * The two clickable views are kept in view2131297213 and view2131297212 so unbind can detach their
 * listeners. unbind nulls every bound field and works only once: a second call throws.
 */
package com.zennerix.activity.new_design.notifications;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class NotificationViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null, which is how a repeated unbind is detected.
     */
    private NotificationViewHolder target;

    /**
     * The left-image capture view, kept so unbind can clear its click listener.
     */
    private View view2131297213;
    /**
     * The full-row capture view, kept for the same reason.
     */
    private View view2131297212;

    /**
     * Each findRequired call throws if the id is missing from source or the view has another type,
     * and the error names the field from its description string. A layout mismatch therefore shows
     * up when the holder is built, not later as a null field.
     */
    public NotificationViewHolder_ViewBinding(final NotificationViewHolder target, View source) {
        this.target = target;

        target.leftImageView = Utils.findRequiredViewAsType(source, R.id.notification_left_image, "field 'leftImageView'", ImageView.class);
        target.squareLeftImageView = Utils.findRequiredViewAsType(source, R.id.notification_square_left_image, "field 'squareLeftImageView'", ImageView.class);
        target.rightImageView = Utils.findRequiredViewAsType(source, R.id.notification_right_image, "field 'rightImageView'", ImageView.class);

        target.actionLayout = Utils.findRequiredViewAsType(source, R.id.notification_action_content_layout, "field 'actionLayout'", RelativeLayout.class);
        target.actionMessageTextView = Utils.findRequiredViewAsType(source, R.id.action_layout_content_text_view, "field 'actionMessageTextView'", TextView.class);
        target.actionDateTextView = Utils.findRequiredViewAsType(source, R.id.action_layout_date_text_view, "field 'actionDateTextView'", TextView.class);
        target.actionIconImageView = Utils.findRequiredViewAsType(source, R.id.action_layout_action_image_view, "field 'actionIconImageView'", ImageView.class);

        target.longMessageLayout = Utils.findRequiredViewAsType(source, R.id.notification_long_message_layout, "field 'longMessageLayout'", RelativeLayout.class);
        target.longMessageTextView = Utils.findRequiredViewAsType(source, R.id.long_layout_content_text_view, "field 'longMessageTextView'", TextView.class);
        target.longMessageDateView = Utils.findRequiredViewAsType(source, R.id.long_layout_date_text_view, "field 'longMessageDateView'", TextView.class);
        target.longIconImageView = Utils.findRequiredViewAsType(source, R.id.long_layout_action_image_view, "field 'longIconImageView'", ImageView.class);

        target.extendEventLayout = Utils.findRequiredViewAsType(source, R.id.notification_extend_event_layout, "field 'extendEventLayout'", RelativeLayout.class);
        target.extendEventTextView = Utils.findRequiredViewAsType(source, R.id.extend_layout_content_text_view, "field 'extendEventTextView'", TextView.class);
        target.extendEventOneHourButton = Utils.findRequiredViewAsType(source, R.id.extend_event_one_hour_button, "field 'extendEventOneHourButton'", Button.class);
        target.extendEventTwoHourButton = Utils.findRequiredViewAsType(source, R.id.extend_event_two_hour_button, "field 'extendEventTwoHourButton'", Button.class);
        target.extendEventFourHourButton = Utils.findRequiredViewAsType(source, R.id.extend_event_four_hour_button, "field 'extendEventFourHourButton'", Button.class);

        // This view is both a field and a click target. It is fetched untyped once, cast to
        // FrameLayout for the field, and the same reference then gets the listener.
        View view = Utils.findRequiredView(source, R.id.notification_row_left_image_click_capture_view, "field 'leftImageClickCaptureView' and method 'onNotificationLeftImageClicked'");
        target.leftImageClickCaptureView = Utils.castView(view, R.id.notification_row_left_image_click_capture_view, "field 'leftImageClickCaptureView'", FrameLayout.class);
        view2131297213 = view;
        // A debouncing listener ignores further clicks until the main thread re-enables them, so a
        // fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNotificationLeftImageClicked(p0);
            }
        });

        // shadowView is a plain View, so no cast is needed.
        target.shadowView = Utils.findRequiredView(source, R.id.shadow_view, "field 'shadowView'");

        // The full-row capture view has a click method but no field in the holder, so only its
        // listener is wired.
        view = Utils.findRequiredView(source, R.id.notification_row_click_capture_view, "method 'onNotificationClicked'");
        view2131297212 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNotificationClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the target into a local before clearing the member, so the fields can still be
        // nulled through it.
        NotificationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftImageView = null;
        target.squareLeftImageView = null;
        target.rightImageView = null;

        target.actionLayout = null;
        target.actionMessageTextView = null;
        target.actionDateTextView = null;
        target.actionIconImageView = null;

        target.longMessageLayout = null;
        target.longMessageTextView = null;
        target.longMessageDateView = null;
        target.longIconImageView = null;

        target.extendEventLayout = null;
        target.extendEventTextView = null;
        target.extendEventOneHourButton = null;
        target.extendEventTwoHourButton = null;
        target.extendEventFourHourButton = null;

        target.leftImageClickCaptureView = null;
        target.shadowView = null;

        // Clearing the listeners removes the anonymous classes' references to the holder, so the
        // row views no longer reach it.
        view2131297213.setOnClickListener(null);
        view2131297213 = null;
        view2131297212.setOnClickListener(null);
        view2131297212 = null;
    }
}
