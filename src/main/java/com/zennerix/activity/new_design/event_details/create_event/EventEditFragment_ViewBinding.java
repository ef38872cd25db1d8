/*
 * Connects EventEditFragment to its inflated layout. The constructor looks up each view by
 * resource id, stores it in the fragment's fields, and attaches listeners that forward clicks and
 * the location toggle's check change to fragment methods. Every view that gets a listener is also
 * kept in a private field of this binder, so unbind can detach that listener later. unbind clears
 * the fragment's view fields and the listeners and drops the fragment reference, so the binder can
 * be unbound only once; a second call throws.
 */
package com.zennerix.activity.new_design.event_details.create_event;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ortiz.touch.TouchImageView;
import com.zennerix.R;
import com.zennerix.view.new_design.common.MapLoadingCoverView;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

public class EventEditFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is how a repeated unbind is detected.
   */
  private EventEditFragment target;

  /**
   * Views that received a listener, kept only so unbind can remove it. Each is the same object
   * assigned to a fragment field, except mapClickCaptureView, which has no fragment field.
   */
  private View startDateButtonView;
  private View startTimeButtonView;
  private View endDateButtonView;
  private View endTimeButtonView;
  private View setLocationButtonView;
  private View showAddressSwitchView;
  private View addInviteesButtonView;
  private View uploadCoverButtonView;
  private View deleteButtonView;
  private View mapClickCaptureView;

  /**
   * Every lookup is a required one. If source lacks an id, or a view is not of the expected class,
   * ButterKnife throws with the quoted field and method description, so a layout change that drops
   * or retypes one of these views fails here at bind time.
   */
  public EventEditFragment_ViewBinding(final EventEditFragment target, View source) {
    this.target = target;

    View view;
    // Views with no listener use findRequiredViewAsType, which finds and casts in one step.
    target.m_scrollView = Utils.findRequiredViewAsType(source, R.id.event_edit_scroll_view, "field 'm_scrollView'", ScrollView.class);
    target.m_eventNameEditText = Utils.findRequiredViewAsType(source, R.id.title_edit_text, "field 'm_eventNameEditText'", EditText.class);
    target.m_privacyButtonsLayoutContainer = Utils.findRequiredViewAsType(source, R.id.privacy_buttons_flow_layout_container, "field 'm_privacyButtonsLayoutContainer'", RelativeLayout.class);
    // Views that need both a field and a listener are found once, cast into the field, and the
    // uncast view is then reused to attach the listener.
    view = Utils.findRequiredView(source, R.id.start_date_button, "field 'm_startDateButton' and method 'startDateButtonTapped'");
    target.m_startDateButton = Utils.castView(view, R.id.start_date_button, "field 'm_startDateButton'", Button.class);
    startDateButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive after an earlier click, across all such
    // listeners, until the main thread has run its next queued task. A fast double tap therefore
    // calls startDateButtonTapped only once, and the same holds for every button bound below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDateButtonTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_button, "field 'm_startTimeButton' and method 'startTimeButtonTapped'");
    target.m_startTimeButton = Utils.castView(view, R.id.start_time_button, "field 'm_startTimeButton'", Button.class);
    startTimeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTimeButtonTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date_button, "field 'm_endDateButton' and method 'endDateButtonTapped'");
    target.m_endDateButton = Utils.castView(view, R.id.end_date_button, "field 'm_endDateButton'", Button.class);
    endDateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endDateButtonTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_button, "field 'm_endTimeButton' and method 'endTimeButtonTapped'");
    target.m_endTimeButton = Utils.castView(view, R.id.end_time_button, "field 'm_endTimeButton'", Button.class);
    endTimeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endTimeButtonTapped(p0);
      }
    });
    // The map container and its cover view are only assigned; taps on the map area reach the
    // fragment through map_click_capture_view further down.
    target.m_mapContainerLayout = Utils.findRequiredViewAsType(source, R.id.map_container_layout, "field 'm_mapContainerLayout'", RelativeLayout.class);
    target.m_mapCoverView = Utils.findRequiredViewAsType(source, R.id.map_cover_view, "field 'm_mapCoverView'", MapLoadingCoverView.class);
    view = Utils.findRequiredView(source, R.id.set_location_button, "field 'm_setLocationButton' and method 'setLocationButtonTapped'");
    target.m_setLocationButton = Utils.castView(view, R.id.set_location_button, "field 'm_setLocationButton'", Button.class);
    setLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLocationButtonTapped(p0);
      }
    });
    target.m_addressLineOne = Utils.findRequiredViewAsType(source, R.id.address_line_one_text, "field 'm_addressLineOne'", TextView.class);
    target.m_addressLineTwo = Utils.findRequiredViewAsType(source, R.id.address_line_two_text, "field 'm_addressLineTwo'", TextView.class);
    target.m_w3wText = Utils.findRequiredViewAsType(source, R.id.w3w_text, "field 'm_w3wText'", TextView.class);
    // Bound as a plain View, so any view class in the layout is accepted for this id; the same
    // goes for m_deleteButtonTopDivider.
    target.m_addressCoverView = Utils.findRequiredView(source, R.id.address_cover_view, "field 'm_addressCoverView'");
    // The location toggle must be a CheckBox. It gets a checked-change listener instead of a click
    // listener, so it fires on programmatic setChecked calls as well as on taps, and it is not
    // debounced.
    view = Utils.findRequiredView(source, R.id.show_location_toggle, "field 'm_showAddressSwitch' and method 'showLocationCheckChanged'");
    target.m_showAddressSwitch = Utils.castView(view, R.id.show_location_toggle, "field 'm_showAddressSwitch'", CheckBox.class);
    showAddressSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the CheckBox is forwarded and the new state p1 is dropped, so
        // showLocationCheckChanged has to read the state from the view. castParam casts the
        // CompoundButton argument and names both methods in its error if the cast fails.
        target.showLocationCheckChanged(Utils.castParam(p0, "onCheckedChanged", 0, "showLocationCheckChanged", 0, CheckBox.class));
      }
    });
    target.m_showAddressOnOffTextView = Utils.findRequiredViewAsType(source, R.id.show_location_on_off_text, "field 'm_showAddressOnOffTextView'", TextView.class);
    target.m_commentButtonsLayoutContainer = Utils.findRequiredViewAsType(source, R.id.comments_buttons_flow_layout_container, "field 'm_commentButtonsLayoutContainer'", RelativeLayout.class);
    target.m_inviteesAvatarViewContainer = Utils.findRequiredViewAsType(source, R.id.invitees_list_container, "field 'm_inviteesAvatarViewContainer'", RelativeLayout.class);
    target.m_inviteesHorizontalListView = Utils.findRequiredViewAsType(source, R.id.invitees_horizonal_list_view, "field 'm_inviteesHorizontalListView'", InviteeAvatarHorizontalListView.class);
    view = Utils.findRequiredView(source, R.id.add_invitees_button, "field 'm_addInviteesButton' and method 'addInviteesTapped'");
    target.m_addInviteesButton = Utils.castView(view, R.id.add_invitees_button, "field 'm_addInviteesButton'", Button.class);
    addInviteesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addInviteesTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_cover_button, "field 'm_uploadCoverButton' and method 'eventCoverButtonPressed'");
    target.m_uploadCoverButton = Utils.castView(view, R.id.upload_cover_button, "field 'm_uploadCoverButton'", Button.class);
    uploadCoverButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventCoverButtonPressed(p0);
      }
    });
    target.m_eventCoverContainerLayout = Utils.findRequiredViewAsType(source, R.id.event_cover_container_layout, "field 'm_eventCoverContainerLayout'", RelativeLayout.class);
    target.m_eventCoverImageView = Utils.findRequiredViewAsType(source, R.id.event_cover_image_view, "field 'm_eventCoverImageView'", TouchImageView.class);
    target.m_eventCoverCoverView = Utils.findRequiredViewAsType(source, R.id.event_cover_cover_view, "field 'm_eventCoverCoverView'", MapLoadingCoverView.class);
    target.m_deleteButtonTopDivider = Utils.findRequiredView(source, R.id.cover_photo_bottom_divider, "field 'm_deleteButtonTopDivider'");
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'm_deleteButton' and method 'onDeleteEventClicked'");
    target.m_deleteButton = Utils.castView(view, R.id.delete_button, "field 'm_deleteButton'", Button.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteEventClicked(p0);
      }
    });
    target.m_deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'm_deleteLayout'", RelativeLayout.class);
    // This view has no fragment field; it is looked up only to route its clicks to onMapClicked
    // and is remembered solely for unbind.
    view = Utils.findRequiredView(source, R.id.map_click_capture_view, "method 'onMapClicked'");
    mapClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EventEditFragment target = this.target;
    // A second unbind finds target already null and throws, instead of failing on the listener
    // fields below, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the rest of the work, which uses the local copy, so the binder
    // no longer holds the fragment.
    this.target = null;

    // Nulling the fragment's view fields releases the old view hierarchy; after this, any fragment
    // code that touches them sees null.
    target.m_scrollView = null;
    target.m_eventNameEditText = null;
    target.m_privacyButtonsLayoutContainer = null;
    target.m_startDateButton = null;
    target.m_startTimeButton = null;
    target.m_endDateButton = null;
    target.m_endTimeButton = null;
    target.m_mapContainerLayout = null;
    target.m_mapCoverView = null;
    target.m_setLocationButton = null;
    target.m_addressLineOne = null;
    target.m_addressLineTwo = null;
    target.m_w3wText = null;
    target.m_addressCoverView = null;
    target.m_showAddressSwitch = null;
    target.m_showAddressOnOffTextView = null;
    target.m_commentButtonsLayoutContainer = null;
    target.m_inviteesAvatarViewContainer = null;
    target.m_inviteesHorizontalListView = null;
    target.m_addInviteesButton = null;
    target.m_uploadCoverButton = null;
    target.m_eventCoverContainerLayout = null;
    target.m_eventCoverImageView = null;
    target.m_eventCoverCoverView = null;
    target.m_deleteButtonTopDivider = null;
    target.m_deleteButton = null;
    target.m_deleteLayout = null;

    // Listeners are removed from the remembered views because each anonymous listener captures
    // target and would otherwise keep the fragment reachable from those views. The toggle is
    // cleared through CompoundButton, since it had a checked-change listener rather than a click
    // listener.
    startDateButtonView.setOnClickListener(null);
    startDateButtonView = null;
    startTimeButtonView.setOnClickListener(null);
    startTimeButtonView = null;
    endDateButtonView.setOnClickListener(null);
    endDateButtonView = null;
    endTimeButtonView.setOnClickListener(null);
    endTimeButtonView = null;
    setLocationButtonView.setOnClickListener(null);
    setLocationButtonView = null;
    ((CompoundButton) showAddressSwitchView).setOnCheckedChangeListener(null);
    showAddressSwitchView = null;
    addInviteesButtonView.setOnClickListener(null);
    addInviteesButtonView = null;
    uploadCoverButtonView.setOnClickListener(null);
    uploadCoverButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    mapClickCaptureView.setOnClickListener(null);
    mapClickCaptureView = null;
  }
}
