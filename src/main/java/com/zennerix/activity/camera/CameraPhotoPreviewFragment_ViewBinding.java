/*
 * Wires CameraPhotoPreviewFragment to its layout. The constructor finds the image view, filter
 * overlay, draw button and drawing container by id, and attaches debounced click listeners that
 * call the draw, keep and skip handlers. unbind() nulls those fields and removes the listeners,
 * and throws IllegalStateException if called a second time.
 */
package com.zennerix.activity.camera;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;

public class CameraPhotoPreviewFragment_ViewBinding implements Unbinder {
  private CameraPhotoPreviewFragment target;

  /**
   * These View fields are kept only so unbind can remove their click listeners.
   */
  private View drawButtonView;

  private View keepButtonLayoutView;

  private View skipButtonLayoutView;

  public CameraPhotoPreviewFragment_ViewBinding(final CameraPhotoPreviewFragment target,
      View source) {
    this.target = target;

    View view;
    target.m_photoPreviewImageView = Utils.findRequiredViewAsType(source, R.id.snapshot_preview_image_view, "field 'm_photoPreviewImageView'", ImageView.class);
    target.m_geofilterSwipeView = Utils.findRequiredViewAsType(source, R.id.geofilter_overlay_swipe_view, "field 'm_geofilterSwipeView'", GeofilterOverlaySwipeView.class);
    view = Utils.findRequiredView(source, R.id.draw_button, "field 'm_drawButton' and method 'onDrawClicked'");
    target.m_drawButton = Utils.castView(view, R.id.draw_button, "field 'm_drawButton'", ImageButton.class);
    drawButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The only handler here that receives the clicked view.
        target.onDrawClicked(p0);
      }
    });
    target.m_drawContainerView = Utils.findRequiredViewAsType(source, R.id.draw_view_container, "field 'm_drawContainerView'", RelativeLayout.class);
    // The keep and skip layouts assign no fragment field; they are bound only to their handlers.
    view = Utils.findRequiredView(source, R.id.keep_button_layout, "method 'onKeepButtonClicked'");
    keepButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeepButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button_layout, "method 'onSkipButtonClicked'");
    skipButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraPhotoPreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.m_photoPreviewImageView = null;
    target.m_geofilterSwipeView = null;
    target.m_drawButton = null;
    target.m_drawContainerView = null;

    drawButtonView.setOnClickListener(null);
    drawButtonView = null;
    keepButtonLayoutView.setOnClickListener(null);
    keepButtonLayoutView = null;
    skipButtonLayoutView.setOnClickListener(null);
    skipButtonLayoutView = null;
  }
}
