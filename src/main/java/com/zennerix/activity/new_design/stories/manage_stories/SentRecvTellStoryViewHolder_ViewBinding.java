/*
 * Fills SentRecvTellStoryViewHolder's view fields and attaches its click handlers, and undoes both
 * in unbind. Its constructor runs when ButterKnife.bind is called in the holder's constructor and
 * fails if a required view is missing or of the wrong class, while the music, audio and video
 * click targets are looked up without that check and skipped when absent. The click-target views
 * are kept in fields so unbind can detach their listeners; unbind clears the target reference
 * first, so a second call throws.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;

public class SentRecvTellStoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; it becomes null in unbind, which is how a repeated unbind is detected.
   */
  private SentRecvTellStoryViewHolder target;

  /**
   * The click-target views are kept only so unbind can remove their listeners; the three optional
   * ones stay null when their view is absent.
   */
  private View rowClickView;

  private View crossClickView;

  private View musicClickView;

  private View audioClickView;

  private View videoClickView;

  public SentRecvTellStoryViewHolder_ViewBinding(final SentRecvTellStoryViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted field description when the id is missing, and
    // castView throws when the view is not of the requested class, so a layout mismatch fails here
    // rather than later as a null field.
    view = Utils.findRequiredView(source, R.id.base_layout, "field 'm_baseLayout'");
    target.m_baseLayout = Utils.castView(view, R.id.base_layout, "field 'm_baseLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.swipe_reveal_layout, "field 'm_swipeRevealLayout'");
    target.m_swipeRevealLayout = Utils.castView(view, R.id.swipe_reveal_layout, "field 'm_swipeRevealLayout'", SwipeRevealLayout.class);
    view = Utils.findRequiredView(source, R.id.message_text_view, "field 'm_messageTextView'");
    target.m_messageTextView = Utils.castView(view, R.id.message_text_view, "field 'm_messageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.time_text_view, "field 'm_timeTextView'");
    target.m_timeTextView = Utils.castView(view, R.id.time_text_view, "field 'm_timeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.elapsed_text_view, "field 'm_elapsedTextView'");
    target.m_elapsedTextView = Utils.castView(view, R.id.elapsed_text_view, "field 'm_elapsedTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rerequest_button, "field 'm_reRequestButton'");
    target.m_reRequestButton = Utils.castView(view, R.id.rerequest_button, "field 'm_reRequestButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.resend_button, "field 'm_resendButton'");
    target.m_resendButton = Utils.castView(view, R.id.resend_button, "field 'm_resendButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.repost_text_button, "field 'm_repostTextButton'");
    target.m_repostTextButton = Utils.castView(view, R.id.repost_text_button, "field 'm_repostTextButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.float_layout, "field 'm_floatLayout'");
    target.m_floatLayout = Utils.castView(view, R.id.float_layout, "field 'm_floatLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.floating_background_view, "field 'm_floatingBackgroundView'");
    // floating_background_view and shadow_view are declared as plain View in the holder, so they
    // are assigned without a cast.
    target.m_floatingBackgroundView = view;
    view = Utils.findRequiredView(source, R.id.floating_right_gradient_image, "field 'm_floatingRightGradientImage'");
    target.m_floatingRightGradientImage = Utils.castView(view, R.id.floating_right_gradient_image, "field 'm_floatingRightGradientImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.shadow_view, "field 'm_shadowView'");
    target.m_shadowView = view;
    view = Utils.findRequiredView(source, R.id.user_image_view, "field 'm_userImageView'");
    target.m_userImageView = Utils.castView(view, R.id.user_image_view, "field 'm_userImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.influencer_image_view, "field 'm_influencerImageView'");
    target.m_influencerImageView = Utils.castView(view, R.id.influencer_image_view, "field 'm_influencerImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.request_type_image_view, "field 'm_requestTypeImageView'");
    target.m_requestTypeImageView = Utils.castView(view, R.id.request_type_image_view, "field 'm_requestTypeImageView'", ImageView.class);
    // Each click target gets a DebouncingOnClickListener, which drops a rapid repeat click before
    // it reaches doClick; doClick forwards the clicked view to the matching holder method.
    view = Utils.findRequiredView(source, R.id.sent_recv_row_click_capture_view, "method 'onRowClicked'");
    rowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cross_click_capture_view, "method 'onCrossButtonClicked'");
    crossClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCrossButtonClicked(p0);
      }
    });
    // The three reveal targets use plain findViewById, matching @Optional on their handlers: an
    // absent view leaves its field null and gets no handler.
    view = source.findViewById(R.id.music_click_capture_view);
    if (view != null) {
      musicClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMusicButtonClicked(p0);
        }
      });
    }
    view = source.findViewById(R.id.audio_click_capture_view);
    if (view != null) {
      audioClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAudioButtonClicked(p0);
        }
      });
    }
    view = source.findViewById(R.id.video_click_capture_view);
    if (view != null) {
      videoClickView = view;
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
    SentRecvTellStoryViewHolder target = this.target;
    // The target reference is nulled right after this check, so a repeated unbind throws instead
    // of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the @BindView fields are cleared; the holder's three icon fields, listener and request
    // are not set by this class and are left as they are.
    target.m_baseLayout = null;
    target.m_swipeRevealLayout = null;
    target.m_messageTextView = null;
    target.m_timeTextView = null;
    target.m_elapsedTextView = null;
    target.m_reRequestButton = null;
    target.m_resendButton = null;
    target.m_repostTextButton = null;
    target.m_floatLayout = null;
    target.m_floatingBackgroundView = null;
    target.m_floatingRightGradientImage = null;
    target.m_shadowView = null;
    target.m_userImageView = null;
    target.m_influencerImageView = null;
    target.m_requestTypeImageView = null;

    // The row and cross targets were required at bind time, so they are non-null here; the three
    // optional ones are null-checked.
    rowClickView.setOnClickListener(null);
    rowClickView = null;
    crossClickView.setOnClickListener(null);
    crossClickView = null;
    if (musicClickView != null) {
      musicClickView.setOnClickListener(null);
      musicClickView = null;
    }
    if (audioClickView != null) {
      audioClickView.setOnClickListener(null);
      audioClickView = null;
    }
    if (videoClickView != null) {
      videoClickView.setOnClickListener(null);
      videoClickView = null;
    }
  }
}
