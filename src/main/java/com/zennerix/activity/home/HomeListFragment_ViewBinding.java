/*
 * Binds the home list views onto a HomeListFragment and wires two click handlers, after the base
 * binding has bound the views it owns. Each lookup is a required ButterKnife lookup, which fails
 * with the given field description when the id is missing or the view has the wrong type. unbind
 * undoes the work in reverse: it clears the fields, detaches the listeners and then lets the base
 * class release its own views. A second unbind throws.
 */
package com.zennerix.activity.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.helperballoons.HelperBalloonLayout;

public class HomeListFragment_ViewBinding extends HomeListBaseFragment_ViewBinding {
  /**
   * Cleared by unbind and used as the marker that bindings are gone.
   */
  private HomeListFragment target;

  /**
   * Kept only so unbind can remove the click listeners after the target's fields have been nulled.
   */
  private View cameraButtonView;
  private View noEventsImageView;

  public HomeListFragment_ViewBinding(final HomeListFragment target, View source) {
    // The base binding runs first, so inherited views are bound before this layout's views.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.camera_button, "field 'm_cameraButton' and method 'onCameraClick'");
    target.m_cameraButton = Utils.castView(view, R.id.camera_button, "field 'm_cameraButton'", ImageButton.class);
    cameraButtonView = view;
    // The debouncing listener drops a tap that arrives while an earlier tap is still being
    // handled, so onCameraClick is not called twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_events_image_view, "field 'm_noEventsImage' and method 'onNoEventsImageViewClicked'");
    target.m_noEventsImage = Utils.castView(view, R.id.no_events_image_view, "field 'm_noEventsImage'", ImageView.class);
    noEventsImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoEventsImageViewClicked();
      }
    });
    // These three views are bound as fields only, with no click handler.
    target.m_helperBalloonContainer = Utils.findRequiredViewAsType(source, R.id.helper_balloon_container, "field 'm_helperBalloonContainer'", HelperBalloonLayout.class);
    target.m_myGalleryFrameLayout = Utils.findRequiredViewAsType(source, R.id.my_gallery_frame_layout, "field 'm_myGalleryFrameLayout'", FrameLayout.class);
    target.m_homeStoriesFrameLayout = Utils.findRequiredViewAsType(source, R.id.home_stories_frame_layout, "field 'm_homeStoriesFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HomeListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_cameraButton = null;
    target.m_noEventsImage = null;
    target.m_helperBalloonContainer = null;
    target.m_myGalleryFrameLayout = null;
    target.m_homeStoriesFrameLayout = null;

    // Listeners are removed through the stored views because the matching target fields were
    // cleared just above.
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;
    noEventsImageView.setOnClickListener(null);
    noEventsImageView = null;

    // The base class is released last, mirroring the constructor's order.
    super.unbind();
  }
}
