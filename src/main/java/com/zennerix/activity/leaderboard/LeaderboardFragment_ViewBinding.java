/*
 * Wires a LeaderboardFragment to its layout. Fourteen view fields are filled by ID, and the
 * set-area button, map panel and map style button get debounced click listeners that call
 * onSetAreaClicked, onMapPanelClicked and onSatelliteButtonClick. Those three views are also held
 * here because unbind nulls the fragment's fields before it removes the listeners. unbind may run
 * only once; the cleared target makes a second call throw.
 */
package com.zennerix.activity.leaderboard;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class LeaderboardFragment_ViewBinding implements Unbinder {
  private LeaderboardFragment target;

  /**
   * Kept so unbind can still reach the view after the fragment's own field is cleared.
   */
  private View setAreaButtonView;

  private View mapPanelView;

  private View mapStyleButtonView;

  public LeaderboardFragment_ViewBinding(final LeaderboardFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the untyped lookup, so the listener goes on the
    // same object that is cast into the fragment field.
    View view;
    target.m_slidingPanel = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'm_slidingPanel'", SlidingUpPanelLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_sortSpinner = Utils.findRequiredViewAsType(source, R.id.sort_spinner, "field 'm_sortSpinner'", Spinner.class);
    target.m_sortLayout = Utils.findRequiredViewAsType(source, R.id.sort_layout, "field 'm_sortLayout'", RelativeLayout.class);
    // No class is checked here, so only a missing ID fails this lookup.
    target.m_eventRadius = Utils.findRequiredView(source, R.id.event_radius, "field 'm_eventRadius'");
    view = Utils.findRequiredView(source, R.id.set_area_button, "field 'm_setAreaButton' and method 'onSetAreaClicked'");
    target.m_setAreaButton = view;
    setAreaButtonView = view;
    // ButterKnife's debouncing listener drops further clicks until a runnable posted to the view
    // re-enables it, so a quick double tap calls onSetAreaClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAreaClicked(p0);
      }
    });
    target.m_mapClickHandler = Utils.findRequiredView(source, R.id.map_click_handler, "field 'm_mapClickHandler'");
    target.m_resultsPanel = Utils.findRequiredViewAsType(source, R.id.results_panel, "field 'm_resultsPanel'", RelativeLayout.class);
    target.m_mapSearchBoxLayout = Utils.findRequiredViewAsType(source, R.id.search_box_layout, "field 'm_mapSearchBoxLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.map_panel, "field 'm_mapPanel' and method 'onMapPanelClicked'");
    // castView checks the view already found against RelativeLayout and throws if it does not
    // match.
    target.m_mapPanel = Utils.castView(view, R.id.map_panel, "field 'm_mapPanel'", RelativeLayout.class);
    mapPanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapPanelClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_style_button, "field 'm_mapStyleButton' and method 'onSatelliteButtonClick'");
    target.m_mapStyleButton = Utils.castView(view, R.id.map_style_button, "field 'm_mapStyleButton'", ImageButton.class);
    mapStyleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSatelliteButtonClick(p0);
      }
    });
    target.m_resultsLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.results_loading_spinner, "field 'm_resultsLoadingSpinner'", ProgressBar.class);
    target.m_mapPanelHelperBalloonLayout = Utils.findRequiredViewAsType(source, R.id.map_panel_helper_balloon_container, "field 'm_mapPanelHelperBalloonLayout'", HelperBalloonLayout.class);
    target.m_resultsPanelHelperBalloonLayout = Utils.findRequiredViewAsType(source, R.id.results_panel_helper_balloon_container, "field 'm_resultsPanelHelperBalloonLayout'", HelperBalloonLayout.class);
  }

  @Override
  public void unbind() {
    LeaderboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later call fail the null check above.
    this.target = null;

    target.m_slidingPanel = null;
    target.m_recyclerView = null;
    target.m_sortSpinner = null;
    target.m_sortLayout = null;
    target.m_eventRadius = null;
    target.m_setAreaButton = null;
    target.m_mapClickHandler = null;
    target.m_resultsPanel = null;
    target.m_mapSearchBoxLayout = null;
    target.m_mapPanel = null;
    target.m_mapStyleButton = null;
    target.m_resultsLoadingSpinner = null;
    target.m_mapPanelHelperBalloonLayout = null;
    target.m_resultsPanelHelperBalloonLayout = null;

    // Detaching the listeners drops their reference to the fragment; these calls come after the
    // fields are nulled and rely on the saved views.
    setAreaButtonView.setOnClickListener(null);
    setAreaButtonView = null;
    mapPanelView.setOnClickListener(null);
    mapPanelView = null;
    mapStyleButtonView.setOnClickListener(null);
    mapStyleButtonView = null;
  }
}
