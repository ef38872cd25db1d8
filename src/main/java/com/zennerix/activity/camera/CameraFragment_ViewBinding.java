/*
 * Wires a CameraFragment to its inflated layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields. It also attaches listeners that forward clicks, long
 * clicks and checkbox changes to fragment methods. Each view that receives a listener is also kept
 * in a field of this object, so unbind() can detach that listener later. unbind() nulls the
 * fragment's view fields and removes the listeners. It works only once, and a second call throws
 * IllegalStateException.
 */
package com.zennerix.activity.camera;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.AutoFitTextureView;
import com.zennerix.view.camera.CameraButtonView;
import com.zennerix.view.camera.CompassView;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared and makes a repeated unbind fail.
   */
  private CameraFragment target;

  /**
   * This and the following View fields exist only so unbind can remove the listeners attached in
   * the constructor.
   */
  private View geofilterBackButtonView;

  private View flashButtonView;

  private View autoUploadCheckboxView;

  private View eventNameTextView;

  private View eventCountLayoutView;

  private View compassButtonView;

  private View zenneRixButtonLayoutView;

  private View cameraAutoUploadLayoutView;

  private View cameraFlipButtonView;

  /**
   * Every lookup is required: Utils throws if an id is missing from the source view. The
   * description string names the field or method for that error message.
   */
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field assignment and a listener.
    View view;
    target.m_cameraTextureView = Utils.findRequiredViewAsType(source, R.id.camera_texture_view, "field 'm_cameraTextureView'", AutoFitTextureView.class);
    target.m_geofilterSwipeView = Utils.findRequiredViewAsType(source, R.id.geofilter_overlay_swipe_view, "field 'm_geofilterSwipeView'", GeofilterOverlaySwipeView.class);
    // The view is found untyped first so the listener can be set on it. castView then checks that
    // it is an ImageButton before it is assigned.
    view = Utils.findRequiredView(source, R.id.geofilter_back_button, "field 'm_geofilterBackButton' and method 'onGeofilterBackClicked'");
    target.m_geofilterBackButton = Utils.castView(view, R.id.geofilter_back_button, "field 'm_geofilterBackButton'", ImageButton.class);
    geofilterBackButtonView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGeofilterBackClicked();
      }
    });
    target.m_cameraButtonView = Utils.findRequiredViewAsType(source, R.id.camera_button, "field 'm_cameraButtonView'", CameraButtonView.class);
    target.m_topBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'm_topBarLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_flash_button, "field 'm_flashButton' and method 'onFlashButtonClicked'");
    target.m_flashButton = Utils.castView(view, R.id.camera_flash_button, "field 'm_flashButton'", ImageButton.class);
    flashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashButtonClicked();
      }
    });
    // Bound as a plain View with no type check, since the fragment field is a generic View.
    target.m_cameraFlashView = Utils.findRequiredView(source, R.id.camera_flash_view, "field 'm_cameraFlashView'");
    // The description names onCheckChanged, which the constructor wires through a checked-change
    // listener rather than a click listener.
    view = Utils.findRequiredView(source, R.id.camera_auto_upload_checkbox, "field 'm_autoUploadCheckbox' and method 'onCheckChanged'");
    target.m_autoUploadCheckbox = Utils.castView(view, R.id.camera_auto_upload_checkbox, "field 'm_autoUploadCheckbox'", CheckBox.class);
    autoUploadCheckboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckChanged();
      }
    });
    target.m_recordTimeTextView = Utils.findRequiredViewAsType(source, R.id.video_recording_time_text_view, "field 'm_recordTimeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.event_name_text_view, "field 'm_eventNameTextView' and method 'onEventNameClicked'");
    target.m_eventNameTextView = Utils.castView(view, R.id.event_name_text_view, "field 'm_eventNameTextView'", TextView.class);
    eventNameTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventNameClicked();
      }
    });
    target.m_photoPreviewLayout = Utils.findRequiredViewAsType(source, R.id.photo_preview_layout, "field 'm_photoPreviewLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.event_aic_count_layout, "field 'm_eventCountLayout' and method 'onAICCountClicked'");
    target.m_eventCountLayout = Utils.castView(view, R.id.event_aic_count_layout, "field 'm_eventCountLayout'", RelativeLayout.class);
    eventCountLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAICCountClicked();
      }
    });
    target.m_eventCountTextView = Utils.findRequiredViewAsType(source, R.id.event_aic_count_text, "field 'm_eventCountTextView'", TextView.class);
    target.m_compassButtonLayout = Utils.findRequiredViewAsType(source, R.id.compass_button_layout, "field 'm_compassButtonLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.compass_button, "field 'm_compassButton' and method 'onToggleCompassClicked'");
    target.m_compassButton = Utils.castView(view, R.id.compass_button, "field 'm_compassButton'", ImageButton.class);
    compassButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleCompassClicked();
      }
    });
    target.m_compassContainerLayout = Utils.findRequiredViewAsType(source, R.id.compass_container_layout, "field 'm_compassContainerLayout'", RelativeLayout.class);
    target.m_compassView = Utils.findRequiredViewAsType(source, R.id.compass_view, "field 'm_compassView'", CompassView.class);
    target.m_compassTouchCaptureView = Utils.findRequiredView(source, R.id.compass_touch_capture_view, "field 'm_compassTouchCaptureView'");
    target.m_compassLoadingView = Utils.findRequiredViewAsType(source, R.id.compass_loading_view, "field 'm_compassLoadingView'", FullscreenLoadingProgressView.class);
    // This layout gets both a debounced click handler and a long-click handler.
    view = Utils.findRequiredView(source, R.id.events_button_layout, "field 'm_zenneRixButtonLayout', method 'onEventItemClicked', and method 'onEventItemLongClicked'");
    target.m_zenneRixButtonLayout = Utils.castView(view, R.id.events_button_layout, "field 'm_zenneRixButtonLayout'", RelativeLayout.class);
    zenneRixButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventItemClicked();
      }
    });
    // Not debounced. If onEventItemLongClicked returns true, Android treats the long press as
    // consumed, and the click handler above does not fire for that touch.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onEventItemLongClicked();
      }
    });
    // This view and the flip button are bound only for their click handlers and assign no fragment
    // field.
    view = Utils.findRequiredView(source, R.id.camera_auto_upload_layout, "method 'onClickAutoUploadLayout'");
    cameraAutoUploadLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAutoUploadLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_flip_button, "method 'onCameraFlipButtonClicked'");
    cameraFlipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraFlipButtonClicked();
      }
    });
  }

  /**
   * Throws IllegalStateException when called after bindings were already cleared.
   */
  @Override
  public void unbind() {
    CameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before any other work, so even a partially completed unbind cannot run
    // twice.
    this.target = null;

    // Nulls every view field the constructor set, so the fragment holds no views from this layout
    // after unbind.
    target.m_cameraTextureView = null;
    target.m_geofilterSwipeView = null;
    target.m_geofilterBackButton = null;
    target.m_cameraButtonView = null;
    target.m_topBarLayout = null;
    target.m_flashButton = null;
    target.m_cameraFlashView = null;
    target.m_autoUploadCheckbox = null;
    target.m_recordTimeTextView = null;
    target.m_eventNameTextView = null;
    target.m_photoPreviewLayout = null;
    target.m_eventCountLayout = null;
    target.m_eventCountTextView = null;
    target.m_compassButtonLayout = null;
    target.m_compassButton = null;
    target.m_compassContainerLayout = null;
    target.m_compassView = null;
    target.m_compassTouchCaptureView = null;
    target.m_compassLoadingView = null;
    target.m_zenneRixButtonLayout = null;

    // Removing each listener drops the view's reference to this binding and, through it, to the
    // fragment.
    geofilterBackButtonView.setOnClickListener(null);
    geofilterBackButtonView = null;
    flashButtonView.setOnClickListener(null);
    flashButtonView = null;
    ((CompoundButton) autoUploadCheckboxView).setOnCheckedChangeListener(null);
    autoUploadCheckboxView = null;
    eventNameTextView.setOnClickListener(null);
    eventNameTextView = null;
    eventCountLayoutView.setOnClickListener(null);
    eventCountLayoutView = null;
    compassButtonView.setOnClickListener(null);
    compassButtonView = null;
    // This layout had two listeners, so both are removed.
    zenneRixButtonLayoutView.setOnClickListener(null);
    zenneRixButtonLayoutView.setOnLongClickListener(null);
    zenneRixButtonLayoutView = null;
    cameraAutoUploadLayoutView.setOnClickListener(null);
    cameraAutoUploadLayoutView = null;
    cameraFlipButtonView.setOnClickListener(null);
    cameraFlipButtonView = null;
  }
}
