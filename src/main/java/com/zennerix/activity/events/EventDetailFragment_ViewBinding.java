/*
 * Connects EventDetailFragment's view fields to views found by id under the given root view. It
 * also wires eight clickable views to fragment methods through DebouncingOnClickListener, which
 * drops clicks that repeat too quickly. The constructor does all the binding, and unbind undoes it
 * once by clearing every field and detaching each click listener. The clickable views are also
 * kept in the *Source fields so unbind can still reach them after the fragment's fields are
 * nulled.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.zennerix.view.new_design.common.MapLoadingCoverView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class EventDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private EventDetailFragment target;

  /**
   * Each *Source field keeps a clickable view so that unbind can remove its listener.
   */
  private View mapStyleButtonSource;

  private View cameraButtonSource;

  private View collaboratorButtonSource;

  private View trashButtonSource;

  private View storiesButtonSource;

  private View storyInstructionButtonSource;

  private View mapClickHandlerSource;

  private View backButtonSource;

  public EventDetailFragment_ViewBinding(final EventDetailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the description string, when the id is missing under source,
    // so every view bound here must exist in the fragment's layout.
    target.m_slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'm_slidingLayout'", SlidingUpPanelLayout.class);
    target.m_mapFrame = Utils.findRequiredView(source, R.id.map_frame, "field 'm_mapFrame'");
    target.m_photosWaitingLabel = Utils.findRequiredViewAsType(source, R.id.photos_waiting_label, "field 'm_photosWaitingLabel'", TextView.class);
    target.m_wifiStatusLabel = Utils.findRequiredViewAsType(source, R.id.wifi_status_label, "field 'm_wifiStatusLabel'", TextView.class);
    target.m_eventStatusLabelsLayout = Utils.findRequiredViewAsType(source, R.id.event_status_labels_layout, "field 'm_eventStatusLabelsLayout'", LinearLayout.class);
    // Each clickable view is looked up once, cast into the fragment field, remembered as its
    // source, and given a listener; the description names both the field and the method for error
    // messages.
    view = Utils.findRequiredView(source, R.id.map_style_button, "field 'm_mapStyleButton' and method 'onMapStyleButtonClicked'");
    target.m_mapStyleButton = Utils.castView(view, R.id.map_style_button, "field 'm_mapStyleButton'", ImageButton.class);
    mapStyleButtonSource = view;
    // The listener uses the final constructor parameter, not this.target, so clearing the field in
    // unbind does not stop it; only detaching the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapStyleButtonClicked();
      }
    });
    // This button gets a field but no click handler here.
    target.m_centerEventButton = Utils.findRequiredViewAsType(source, R.id.center_event_button, "field 'm_centerEventButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.camera_button, "field 'm_cameraButton' and method 'onCameraClick'");
    target.m_cameraButton = Utils.castView(view, R.id.camera_button, "field 'm_cameraButton'", ImageButton.class);
    cameraButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.collaborator_button, "field 'm_collaboratorButton' and method 'onCollaboratorButtonClicked'");
    target.m_collaboratorButton = Utils.castView(view, R.id.collaborator_button, "field 'm_collaboratorButton'", ImageButton.class);
    collaboratorButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the map style, camera and trash handlers, this handler receives the clicked view.
        target.onCollaboratorButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trash_button, "field 'm_trashButton' and method 'onTrashClick'");
    target.m_trashButton = Utils.castView(view, R.id.trash_button, "field 'm_trashButton'", ImageButton.class);
    trashButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.stories_button, "field 'm_storiesButton' and method 'onStoriesButtonClicked'");
    target.m_storiesButton = Utils.castView(view, R.id.stories_button, "field 'm_storiesButton'", ImageButton.class);
    storiesButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoriesButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.story_instruction_button, "field 'm_storyInstructionButton' and method 'onStoryInstructionButtonClicked'");
    target.m_storyInstructionButton = Utils.castView(view, R.id.story_instruction_button, "field 'm_storyInstructionButton'", ImageButton.class);
    storyInstructionButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoryInstructionButtonClicked(p0);
      }
    });
    target.m_mapCoverView = Utils.findRequiredViewAsType(source, R.id.map_cover_view, "field 'm_mapCoverView'", MapLoadingCoverView.class);
    target.m_detailsContentView = Utils.findRequiredView(source, R.id.details_layout, "field 'm_detailsContentView'");
    // Assigned without a cast, so the field takes a plain View.
    view = Utils.findRequiredView(source, R.id.map_click_handler, "field 'm_mapClickHandler' and method 'onClickMapClickHandler'");
    target.m_mapClickHandler = view;
    mapClickHandlerSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapClickHandler(p0);
      }
    });
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'm_viewPager'", DisableableViewPager.class);
    target.m_timelineFrameLayout = Utils.findRequiredViewAsType(source, R.id.timeline_frame_layout, "field 'm_timelineFrameLayout'", FrameLayout.class);
    target.m_toolbarWidget = Utils.findRequiredViewAsType(source, R.id.toolbar_widget, "field 'm_toolbarWidget'", EventDetailsToolbarWidget.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'm_backButton' and method 'onBackButtonClick'");
    target.m_backButton = Utils.castView(view, R.id.back_button, "field 'm_backButton'", ImageButton.class);
    backButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
    target.m_helperBalloonContainer = Utils.findRequiredViewAsType(source, R.id.helper_balloon_container, "field 'm_helperBalloonContainer'", HelperBalloonLayout.class);
  }

  @Override
  public void unbind() {
    EventDetailFragment target = this.target;
    // A second call throws, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references into the view hierarchy.
    target.m_slidingLayout = null;
    target.m_mapFrame = null;
    target.m_photosWaitingLabel = null;
    target.m_wifiStatusLabel = null;
    target.m_eventStatusLabelsLayout = null;
    target.m_mapStyleButton = null;
    target.m_centerEventButton = null;
    target.m_cameraButton = null;
    target.m_collaboratorButton = null;
    target.m_trashButton = null;
    target.m_storiesButton = null;
    target.m_storyInstructionButton = null;
    target.m_mapCoverView = null;
    target.m_detailsContentView = null;
    target.m_mapClickHandler = null;
    target.m_viewPager = null;
    target.m_timelineFrameLayout = null;
    target.m_toolbarWidget = null;
    target.m_backButton = null;
    target.m_helperBalloonContainer = null;

    // Detaching each listener also releases the fragment it holds.
    mapStyleButtonSource.setOnClickListener(null);
    mapStyleButtonSource = null;
    cameraButtonSource.setOnClickListener(null);
    cameraButtonSource = null;
    collaboratorButtonSource.setOnClickListener(null);
    collaboratorButtonSource = null;
    trashButtonSource.setOnClickListener(null);
    trashButtonSource = null;
    storiesButtonSource.setOnClickListener(null);
    storiesButtonSource = null;
    storyInstructionButtonSource.setOnClickListener(null);
    storyInstructionButtonSource = null;
    mapClickHandlerSource.setOnClickListener(null);
    mapClickHandlerSource = null;
    backButtonSource.setOnClickListener(null);
    backButtonSource = null;
  }
}
