/*
 * Looks up VideoTrimFragment's views in the inflated layout, stores them in the fragment's fields,
 * and wires the trim and back buttons to its click methods, after the parent binding has handled
 * the inherited views. unbind reverses this, clearing the fields and listeners and then delegating
 * to the parent.
 */
package com.zennerix.activity.media_editing;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.activity.gallery.GalleryPhotoFragment_ViewBinding;
import com.zennerix.view.common.CircularColoredProgressView;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.zennerix.view.video.VideoTrimSliderView;

public class VideoTrimFragment_ViewBinding extends GalleryPhotoFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private VideoTrimFragment target;

  /**
   * The clicked views are kept only so unbind can remove their listeners.
   */
  private View trimButtonView;
  private View backButtonView;

  public VideoTrimFragment_ViewBinding(final VideoTrimFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup fails when the id is missing from the layout or the view has another
    // type, so a layout change surfaces here.
    target.m_videoPlayerLayoutView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerLayoutView'", VideoPlayerLayoutView.class);
    target.m_videoProgressView = Utils.findRequiredViewAsType(source, R.id.video_progress_view, "field 'm_videoProgressView'", CircularColoredProgressView.class);
    target.m_videoThumbLayout = Utils.findRequiredViewAsType(source, R.id.video_thumb_layout, "field 'm_videoThumbLayout'", RelativeLayout.class);
    target.m_playButton = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'm_playButton'", ImageView.class);
    target.m_pauseButton = Utils.findRequiredViewAsType(source, R.id.pause_button_image, "field 'm_pauseButton'", ImageView.class);
    View view;
    // The trim view is found once and used both as the m_trimButton field and as the click target
    // for onTrimClicked.
    view = Utils.findRequiredView(source, R.id.trim_button, "field 'm_trimButton' and method 'onTrimClicked'");
    target.m_trimButton = Utils.castView(view, R.id.trim_button, "field 'm_trimButton'", ImageButton.class);
    trimButtonView = view;
    // The debouncing listener collapses rapid repeated taps into a single onTrimClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTrimClicked(clickedView);
      }
    });
    target.m_videoLoadingProgressTextView = Utils.findRequiredViewAsType(source, R.id.video_loading_progress_text, "field 'm_videoLoadingProgressTextView'", TextView.class);
    target.m_bottomBarLayoutTrimMode = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout_trim_mode, "field 'm_bottomBarLayoutTrimMode'", RelativeLayout.class);
    target.m_videoTrimSliderView = Utils.findRequiredViewAsType(source, R.id.video_trim_slider_view, "field 'm_videoTrimSliderView'", VideoTrimSliderView.class);
    target.m_trimStartTextView = Utils.findRequiredViewAsType(source, R.id.start_time_text_view, "field 'm_trimStartTextView'", TextView.class);
    target.m_trimDurationTextView = Utils.findRequiredViewAsType(source, R.id.duration_time_text_view, "field 'm_trimDurationTextView'", TextView.class);
    // The back button is bound only to onBackClicked; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    VideoTrimFragment target = this.target;
    // A second unbind throws here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_videoPlayerLayoutView = null;
    target.m_videoProgressView = null;
    target.m_videoThumbLayout = null;
    target.m_playButton = null;
    target.m_pauseButton = null;
    target.m_trimButton = null;
    target.m_videoLoadingProgressTextView = null;
    target.m_bottomBarLayoutTrimMode = null;
    target.m_videoTrimSliderView = null;
    target.m_trimStartTextView = null;
    target.m_trimDurationTextView = null;

    // Listeners are removed so the views can no longer call back into the fragment after
    // unbinding.
    trimButtonView.setOnClickListener(null);
    trimButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    // The parent clears its own bindings after this class's fields are released.
    super.unbind();
  }
}
