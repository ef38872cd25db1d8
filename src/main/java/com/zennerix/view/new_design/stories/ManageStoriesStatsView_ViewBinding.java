/*
 * Looks up the stat views of a ManageStoriesStatsView inside a source view, stores them in the
 * target's fields, and wires one click handler per stat category to a matching target method,
 * following ButterKnife's Unbinder contract. The layout in the source must contain every id used
 * here, because any missing or wrongly typed view makes the lookup throw; the layout and the bound
 * fields must therefore stay in step. unbind() reverses the work by clearing the target's fields
 * and detaching every listener. A second unbind() call fails, because the target reference is
 * already gone.
 */
package com.zennerix.view.new_design.stories;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class ManageStoriesStatsView_ViewBinding implements Unbinder {
  /**
   * The view whose fields are filled; unbind() sets it to null and also uses it as the marker for
   * an already-unbound binding.
   */
  private ManageStoriesStatsView target;

  /**
   * Click-capture views are held only here, not in the target, so that unbind() can remove their
   * listeners later.
   */
  private View m_videoClickCaptureView;
  private View m_audioClickCaptureView;
  private View m_musicClickCaptureView;
  private View m_declinedClickCaptureView;
  private View m_expiredClickCaptureView;
  private View m_sentClickCaptureView;
  private View m_receivedClickCaptureView;
  private View m_influencerClickCaptureView;

  /**
   * Uses the target itself as the source, for when the target view already contains the inflated
   * stat layout.
   */
  public ManageStoriesStatsView_ViewBinding(ManageStoriesStatsView target) {
    this(target, target);
  }

  /**
   * Each id is searched for in source, and target receives both the found views and the click
   * callbacks. Lookups run in a fixed order and stop at the first missing id with an
   * IllegalStateException whose message names the field or method; fields assigned before that
   * point stay set.
   */
  public ManageStoriesStatsView_ViewBinding(final ManageStoriesStatsView target, View source) {
    this.target = target;

    // Reused for each click-capture view in turn, and copied into its matching field before the
    // next lookup overwrites it.
    View view;
    // Each stat category (video, audio, music, declined, sent, expired, received, influencer)
    // contributes three views: a row layout, an icon and a count label. The string argument only
    // feeds the error message when the id is absent or the view has a different type.
    target.m_statsItemsLayout = Utils.findRequiredViewAsType(source, R.id.stats_items_layout, "field 'm_statsItemsLayout'", LinearLayout.class);
    target.m_videoStatLayout = Utils.findRequiredViewAsType(source, R.id.video_stat_layout, "field 'm_videoStatLayout'", RelativeLayout.class);
    target.m_videoIcon = Utils.findRequiredViewAsType(source, R.id.video_icon, "field 'm_videoIcon'", ImageView.class);
    target.m_videoCountTextView = Utils.findRequiredViewAsType(source, R.id.video_count_text_view, "field 'm_videoCountTextView'", TextView.class);
    target.m_audioStatLayout = Utils.findRequiredViewAsType(source, R.id.audio_stat_layout, "field 'm_audioStatLayout'", RelativeLayout.class);
    target.m_audioIcon = Utils.findRequiredViewAsType(source, R.id.audio_icon, "field 'm_audioIcon'", ImageView.class);
    target.m_audioCountTextView = Utils.findRequiredViewAsType(source, R.id.audio_count_text_view, "field 'm_audioCountTextView'", TextView.class);
    target.m_musicStatLayout = Utils.findRequiredViewAsType(source, R.id.music_stat_layout, "field 'm_musicStatLayout'", RelativeLayout.class);
    target.m_musicIcon = Utils.findRequiredViewAsType(source, R.id.music_icon, "field 'm_musicIcon'", ImageView.class);
    target.m_musicCountTextView = Utils.findRequiredViewAsType(source, R.id.music_count_text_view, "field 'm_musicCountTextView'", TextView.class);
    target.m_declinedStatLayout = Utils.findRequiredViewAsType(source, R.id.declined_stat_layout, "field 'm_declinedStatLayout'", RelativeLayout.class);
    target.m_declinedIcon = Utils.findRequiredViewAsType(source, R.id.declined_icon, "field 'm_declinedIcon'", ImageView.class);
    target.m_declinedCountTextView = Utils.findRequiredViewAsType(source, R.id.declined_count_text_view, "field 'm_declinedCountTextView'", TextView.class);
    target.m_sentStatLayout = Utils.findRequiredViewAsType(source, R.id.sent_stat_layout, "field 'm_sentStatLayout'", RelativeLayout.class);
    target.m_sentIcon = Utils.findRequiredViewAsType(source, R.id.sent_icon, "field 'm_sentIcon'", ImageView.class);
    target.m_sentCountTextView = Utils.findRequiredViewAsType(source, R.id.sent_count_text_view, "field 'm_sentCountTextView'", TextView.class);
    target.m_expiredStatLayout = Utils.findRequiredViewAsType(source, R.id.expired_stat_layout, "field 'm_expiredStatLayout'", RelativeLayout.class);
    target.m_expiredIcon = Utils.findRequiredViewAsType(source, R.id.expired_icon, "field 'm_expiredIcon'", ImageView.class);
    target.m_expiredCountTextView = Utils.findRequiredViewAsType(source, R.id.expired_count_text_view, "field 'm_expiredCountTextView'", TextView.class);
    target.m_receivedStatLayout = Utils.findRequiredViewAsType(source, R.id.received_stat_layout, "field 'm_receivedStatLayout'", RelativeLayout.class);
    target.m_receivedIcon = Utils.findRequiredViewAsType(source, R.id.received_icon, "field 'm_receivedIcon'", ImageView.class);
    target.m_receivedCountTextView = Utils.findRequiredViewAsType(source, R.id.received_count_text_view, "field 'm_receivedCountTextView'", TextView.class);
    target.m_influencerStatLayout = Utils.findRequiredViewAsType(source, R.id.influencer_stat_layout, "field 'm_influencerStatLayout'", RelativeLayout.class);
    target.m_influencerIcon = Utils.findRequiredViewAsType(source, R.id.influencer_icon, "field 'm_influencerIcon'", ImageView.class);
    target.m_influencerCountTextView = Utils.findRequiredViewAsType(source, R.id.influencer_count_text_view, "field 'm_influencerCountTextView'", TextView.class);
    // Click-capture views are not assigned to target fields; each one only forwards its taps, with
    // the tapped view, to the named target method.
    view = Utils.findRequiredView(source, R.id.video_click_capture_view, "method 'onVideoButtonClicked'");
    // DebouncingOnClickListener filters out rapid repeated taps, so they do not each reach the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoButtonClicked(p0);
      }
    });
    // Kept so that unbind() can detach the listener; the anonymous listener captures target, so a
    // listener left attached keeps the target reachable from the view.
    m_videoClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.audio_click_capture_view, "method 'onAudioButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioButtonClicked(p0);
      }
    });
    m_audioClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.music_click_capture_view, "method 'onMusicButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicButtonClicked(p0);
      }
    });
    m_musicClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.declined_click_capture_view, "method 'onDeclinedButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclinedButtonClicked(p0);
      }
    });
    m_declinedClickCaptureView = view;
    // Expired is looked up before sent here, unlike the field order; the order only decides which
    // missing id is reported first.
    view = Utils.findRequiredView(source, R.id.expired_click_capture_view, "method 'onExpiredButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpiredButtonClicked(p0);
      }
    });
    m_expiredClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.sent_click_capture_view, "method 'onSentButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSentButtonClicked(p0);
      }
    });
    m_sentClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.received_click_capture_view, "method 'onReceivedButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceivedButtonClicked(p0);
      }
    });
    m_receivedClickCaptureView = view;
    view = Utils.findRequiredView(source, R.id.influencer_click_capture_view, "method 'onInfluencerButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfluencerButtonClicked(p0);
      }
    });
    m_influencerClickCaptureView = view;
  }

  @Override
  public void unbind() {
    // Copies target into a local and nulls the field before clearing anything, so any later call
    // sees null and throws instead of clearing twice.
    ManageStoriesStatsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the target's references to its views; target code that reads these fields after unbind
    // gets null.
    target.m_statsItemsLayout = null;
    target.m_videoStatLayout = null;
    target.m_videoIcon = null;
    target.m_videoCountTextView = null;
    target.m_audioStatLayout = null;
    target.m_audioIcon = null;
    target.m_audioCountTextView = null;
    target.m_musicStatLayout = null;
    target.m_musicIcon = null;
    target.m_musicCountTextView = null;
    target.m_declinedStatLayout = null;
    target.m_declinedIcon = null;
    target.m_declinedCountTextView = null;
    target.m_sentStatLayout = null;
    target.m_sentIcon = null;
    target.m_sentCountTextView = null;
    target.m_expiredStatLayout = null;
    target.m_expiredIcon = null;
    target.m_expiredCountTextView = null;
    target.m_receivedStatLayout = null;
    target.m_receivedIcon = null;
    target.m_receivedCountTextView = null;
    target.m_influencerStatLayout = null;
    target.m_influencerIcon = null;
    target.m_influencerCountTextView = null;

    // Removing each listener cuts the path from the capture view back to the target through the
    // anonymous listener. Nulling the field afterwards means this binding holds no views either.
    m_videoClickCaptureView.setOnClickListener(null);
    m_videoClickCaptureView = null;
    m_audioClickCaptureView.setOnClickListener(null);
    m_audioClickCaptureView = null;
    m_musicClickCaptureView.setOnClickListener(null);
    m_musicClickCaptureView = null;
    m_declinedClickCaptureView.setOnClickListener(null);
    m_declinedClickCaptureView = null;
    m_expiredClickCaptureView.setOnClickListener(null);
    m_expiredClickCaptureView = null;
    m_sentClickCaptureView.setOnClickListener(null);
    m_sentClickCaptureView = null;
    m_receivedClickCaptureView.setOnClickListener(null);
    m_receivedClickCaptureView = null;
    m_influencerClickCaptureView.setOnClickListener(null);
    m_influencerClickCaptureView = null;
  }
}
