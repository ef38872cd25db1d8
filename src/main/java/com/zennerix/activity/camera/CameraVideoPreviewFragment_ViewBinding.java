/*
 * Connects the fragment to its layout. The constructor looks up each view by id, stores the ten
 * view fields on the fragment and attaches debounced click listeners that forward five buttons to
 * the fragment's click methods. References to the five clickable views are kept here so unbind can
 * detach their listeners. unbind clears the fragment's view fields and listeners and may run only
 * once; a second call throws.
 */
package com.zennerix.activity.camera;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.zennerix.view.video.VideoTrimSliderView;

public class CameraVideoPreviewFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses it as the marker that the bindings are still live.
   */
  private CameraVideoPreviewFragment target;

  /**
   * Kept only so unbind can remove the click listeners; the cross and cut buttons have no fragment
   * field, so these are their only references.
   */
  private View soundButtonView;
  private View acceptButtonView;
  private View tickButtonView;
  private View crossButtonView;
  private View cutButtonView;

  public CameraVideoPreviewFragment_ViewBinding(final CameraVideoPreviewFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the layout or
    // the view has another type, so a layout change shows up at bind time.
    target.m_videoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerView'", VideoPlayerLayoutView.class);
    target.m_geofilterSwipeView = Utils.findRequiredViewAsType(source, R.id.geofilter_overlay_swipe_view, "field 'm_geofilterSwipeView'", GeofilterOverlaySwipeView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sound_button, "field 'm_soundButton' and method 'onSoundButtonClicked'");
    target.m_soundButton = Utils.castView(view, R.id.sound_button, "field 'm_soundButton'", ImageButton.class);
    soundButtonView = view;
    // The debouncing listener drops a click that arrives before the previous one's frame has
    // passed, so a fast double tap calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept_button, "field 'm_acceptButton' and method 'onAcceptButtonClicked'");
    target.m_acceptButton = Utils.castView(view, R.id.accept_button, "field 'm_acceptButton'", ImageButton.class);
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptButtonClicked();
      }
    });
    target.m_bottomBarLayoutNormalMode = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout_normal_mode, "field 'm_bottomBarLayoutNormalMode'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tick_button, "field 'm_tickButton' and method 'onTickButtonClicked'");
    target.m_tickButton = Utils.castView(view, R.id.tick_button, "field 'm_tickButton'", ImageButton.class);
    tickButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTickButtonClicked();
      }
    });
    target.m_bottomBarLayoutTrimMode = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout_trim_mode, "field 'm_bottomBarLayoutTrimMode'", RelativeLayout.class);
    target.m_videoTrimSliderView = Utils.findRequiredViewAsType(source, R.id.video_trim_slider_view, "field 'm_videoTrimSliderView'", VideoTrimSliderView.class);
    target.m_trimStartTextView = Utils.findRequiredViewAsType(source, R.id.start_time_text_view, "field 'm_trimStartTextView'", TextView.class);
    target.m_trimDurationTextView = Utils.findRequiredViewAsType(source, R.id.duration_time_text_view, "field 'm_trimDurationTextView'", TextView.class);
    // Cross and cut are bound only for clicks; no field is assigned for them.
    view = Utils.findRequiredView(source, R.id.cross_button, "method 'onCrossButtonClicked'");
    crossButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCrossButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cut_button, "method 'onCutButtonClicked'");
    cutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCutButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraVideoPreviewFragment target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, which the null checks in onDetach and
    // onProgressUpdated allow for.
    target.m_videoPlayerView = null;
    target.m_geofilterSwipeView = null;
    target.m_soundButton = null;
    target.m_acceptButton = null;
    target.m_bottomBarLayoutNormalMode = null;
    target.m_tickButton = null;
    target.m_bottomBarLayoutTrimMode = null;
    target.m_videoTrimSliderView = null;
    target.m_trimStartTextView = null;
    target.m_trimDurationTextView = null;

    // Listeners are removed so these views no longer call into the fragment.
    soundButtonView.setOnClickListener(null);
    soundButtonView = null;
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    tickButtonView.setOnClickListener(null);
    tickButtonView = null;
    crossButtonView.setOnClickListener(null);
    crossButtonView = null;
    cutButtonView.setOnClickListener(null);
    cutButtonView = null;
  }
}
