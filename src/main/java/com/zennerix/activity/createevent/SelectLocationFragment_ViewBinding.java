/*
 * Connects a SelectLocationFragment to its layout. The constructor finds the search icon, the
 * radius image and seek bar, the pin image, the map container, the map-style and switch-complex
 * buttons and both geofence editing views, and stores each in the fragment. Clicks on the two
 * buttons go to onClickMapStyleButton and onClickSwitchComplexButton, and focus changes on the
 * search view go to onFocusChangeSelectLocationSearch. unbind nulls every stored field, removes
 * all three listeners, and throws if it is called again.
 */
package com.zennerix.activity.createevent;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.geofence.ComplexGeofenceEditView;
import com.zennerix.view.geofence.ComplexGeofenceFreedrawView;

public class SelectLocationFragment_ViewBinding implements Unbinder {
  private SelectLocationFragment target;

  /**
   * The three views that carry listeners are held here because the search view has no fragment
   * field, and the button fields are nulled before their listeners are removed.
   */
  private View m_mapStyleButtonView;
  private View m_switchComplexButtonView;
  private View m_selectLocationSearchView;

  public SelectLocationFragment_ViewBinding(final SelectLocationFragment target, View source) {
    this.target = target;

    // m_searchIcon is stored as a plain View, so unlike the lookups below it gets no type check.
    target.m_searchIcon = Utils.findRequiredView(source, R.id.map_box_search_icon, "field 'm_searchIcon'");
    target.m_eventRadius = Utils.findRequiredViewAsType(source, R.id.event_radius, "field 'm_eventRadius'", ImageView.class);
    target.m_zenneRixPinImage = Utils.findRequiredViewAsType(source, R.id.pic_pocket_pin_image, "field 'm_zenneRixPinImage'", ImageView.class);
    target.m_eventRadiusSeekBar = Utils.findRequiredViewAsType(source, R.id.event_radius_seek_bar, "field 'm_eventRadiusSeekBar'", SeekBar.class);
    target.m_mapContainerLayout = Utils.findRequiredViewAsType(source, R.id.map_container_layout, "field 'm_mapContainerLayout'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.map_style_button, "field 'm_mapStyleButton' and method 'onClickMapStyleButton'");
    target.m_mapStyleButton = Utils.castView(view, R.id.map_style_button, "field 'm_mapStyleButton'", ImageButton.class);
    m_mapStyleButtonView = view;
    // The debounced listener drops a repeat tap that arrives before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapStyleButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_complex_button, "field 'm_switchComplexButton' and method 'onClickSwitchComplexButton'");
    target.m_switchComplexButton = Utils.castView(view, R.id.switch_complex_button, "field 'm_switchComplexButton'", ImageButton.class);
    m_switchComplexButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchComplexButton(p0);
      }
    });
    target.m_complexGeofenceEditView = Utils.findRequiredViewAsType(source, R.id.complex_geofence_edit_view, "field 'm_complexGeofenceEditView'", ComplexGeofenceEditView.class);
    target.m_complexFreedrawView = Utils.findRequiredViewAsType(source, R.id.freedraw_geofence_edit_view, "field 'm_complexFreedrawView'", ComplexGeofenceFreedrawView.class);
    // The search view is looked up only to attach its focus listener; the fragment keeps no
    // reference to it.
    view = Utils.findRequiredView(source, R.id.select_location_search, "method 'onFocusChangeSelectLocationSearch'");
    m_selectLocationSearchView = view;
    // Focus changes are not debounced: each gain and each loss reaches the fragment, with p1 true
    // when focus is gained.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangeSelectLocationSearch(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    SelectLocationFragment target = this.target;
    // A null target means unbind has already run, so the fields are not cleared a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_searchIcon = null;
    target.m_eventRadius = null;
    target.m_zenneRixPinImage = null;
    target.m_eventRadiusSeekBar = null;
    target.m_mapContainerLayout = null;
    target.m_mapStyleButton = null;
    target.m_switchComplexButton = null;
    target.m_complexGeofenceEditView = null;
    target.m_complexFreedrawView = null;

    // Listeners are removed through the views held here, since the fragment's button fields were
    // just nulled and the search view was never stored in the fragment.
    m_mapStyleButtonView.setOnClickListener(null);
    m_mapStyleButtonView = null;
    m_switchComplexButtonView.setOnClickListener(null);
    m_switchComplexButtonView = null;
    m_selectLocationSearchView.setOnFocusChangeListener(null);
    m_selectLocationSearchView = null;
  }
}
