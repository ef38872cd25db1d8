/*
 * Links the holder's view fields and click handlers to a row's view tree, and can later detach
 * them. The constructor looks up each required view by id, fails if one is absent, and attaches
 * debounced click listeners that call the matching holder methods. The music, audio and video
 * views are looked up with findViewById and get a listener only when present. unbind clears every
 * field and listener once and throws if called again.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class SentGroupTellStoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private SentGroupTellStoryViewHolder target;

  /**
   * The clickable views are kept so unbind can remove their listeners later.
   */
  private View rowClickCaptureView;
  private View crossClickCaptureView;
  private View musicClickCaptureView;
  private View audioClickCaptureView;
  private View videoClickCaptureView;

  public SentGroupTellStoryViewHolder_ViewBinding(final SentGroupTellStoryViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The
    // description string names the field in the error message.
    target.m_baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'm_baseLayout'", RelativeLayout.class);
    target.m_swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipe_reveal_layout, "field 'm_swipeRevealLayout'", SwipeRevealLayout.class);
    target.m_groupContentLayout = Utils.findRequiredViewAsType(source, R.id.group_content_layout, "field 'm_groupContentLayout'", RelativeLayout.class);
    target.m_messageTextView = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'm_messageTextView'", TextView.class);
    target.m_timeTextView = Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'm_timeTextView'", TextView.class);
    target.m_elapsedTextView = Utils.findRequiredViewAsType(source, R.id.elapsed_text_view, "field 'm_elapsedTextView'", TextView.class);
    target.m_floatLayout = Utils.findRequiredViewAsType(source, R.id.float_layout, "field 'm_floatLayout'", RelativeLayout.class);
    // Bound as a plain View, so no type check is made.
    target.m_floatingBackgroundView = Utils.findRequiredView(source, R.id.floating_background_view, "field 'm_floatingBackgroundView'");
    target.m_floatingRightGradientImage = Utils.findRequiredViewAsType(source, R.id.floating_right_gradient_image, "field 'm_floatingRightGradientImage'", ImageView.class);
    target.m_groupIconImage = Utils.findRequiredViewAsType(source, R.id.group_icon_image, "field 'm_groupIconImage'", ImageView.class);
    target.m_subItemsLayout = Utils.findRequiredViewAsType(source, R.id.sub_items_layout, "field 'm_subItemsLayout'", PPRecyclerView.class);

    View view;
    // The same view gets both the click and the long-click handler. Debouncing drops a rapid
    // repeat click, so a quick double tap does not toggle the group twice.
    view = Utils.findRequiredView(source, R.id.group_row_click_capture_view, "method 'onRowClicked' and method 'onRowLongClicked'");
    rowClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowClicked(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onRowLongClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.cross_click_capture_view, "method 'onCrossButtonClicked'");
    crossClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCrossButtonClicked(p0);
      }
    });

    // Optional view: when the layout lacks it, findViewById returns null and no handler is
    // attached.
    view = source.findViewById(R.id.music_click_capture_view);
    if (view != null) {
      musicClickCaptureView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMusicButtonClicked(p0);
        }
      });
    }

    view = source.findViewById(R.id.audio_click_capture_view);
    if (view != null) {
      audioClickCaptureView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAudioButtonClicked(p0);
        }
      });
    }

    view = source.findViewById(R.id.video_click_capture_view);
    if (view != null) {
      videoClickCaptureView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onVideoButtonClicked(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    SentGroupTellStoryViewHolder target = this.target;
    // A second unbind fails here instead of dereferencing nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_baseLayout = null;
    target.m_swipeRevealLayout = null;
    target.m_groupContentLayout = null;
    target.m_messageTextView = null;
    target.m_timeTextView = null;
    target.m_elapsedTextView = null;
    target.m_floatLayout = null;
    target.m_floatingBackgroundView = null;
    target.m_floatingRightGradientImage = null;
    target.m_groupIconImage = null;
    target.m_subItemsLayout = null;

    // The required views are always set by the constructor, so they need no null check. The
    // optional ones below are guarded.
    rowClickCaptureView.setOnClickListener(null);
    rowClickCaptureView.setOnLongClickListener(null);
    rowClickCaptureView = null;
    crossClickCaptureView.setOnClickListener(null);
    crossClickCaptureView = null;
    if (musicClickCaptureView != null) {
      musicClickCaptureView.setOnClickListener(null);
      musicClickCaptureView = null;
    }
    if (audioClickCaptureView != null) {
      audioClickCaptureView.setOnClickListener(null);
      audioClickCaptureView = null;
    }
    if (videoClickCaptureView != null) {
      videoClickCaptureView.setOnClickListener(null);
      videoClickCaptureView = null;
    }
  }
}
