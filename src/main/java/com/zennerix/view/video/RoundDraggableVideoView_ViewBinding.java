/*
 * Looks up the three views of RoundDraggableVideoView by id in a source view, casts each to its
 * field's type and assigns it. unbind clears those fields again.
 */
package com.zennerix.view.video;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.ViewDragScaleLayout;

public class RoundDraggableVideoView_ViewBinding implements Unbinder {
    private RoundDraggableVideoView target;

    public RoundDraggableVideoView_ViewBinding(final RoundDraggableVideoView target) {
        // With a single argument, the target itself is the view searched for its children.
        this(target, target);
    }

    public RoundDraggableVideoView_ViewBinding(final RoundDraggableVideoView target, final View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing or has the wrong type, naming the
        // field in its message.
        target.m_videoPlayerLayoutView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerLayoutView'", CircularVideoPlayerLayoutView.class);
        target.m_pauseImage = Utils.findRequiredViewAsType(source, R.id.pause_button_image, "field 'm_pauseImage'", ImageView.class);
        target.m_viewDragLayout = Utils.findRequiredViewAsType(source, R.id.view_drag_layout, "field 'm_viewDragLayout'", ViewDragScaleLayout.class);
    }

    @Override
    public void unbind() {
        RoundDraggableVideoView target = this.target;
        // unbind works only once: the target reference is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_videoPlayerLayoutView = null;
        target.m_pauseImage = null;
        target.m_viewDragLayout = null;
    }
}
