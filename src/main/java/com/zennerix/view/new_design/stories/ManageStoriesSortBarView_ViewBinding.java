/*
 * Connects a ManageStoriesSortBarView to the views of its inflated layout. The constructor looks
 * up each required view by id, stores it in the target's fields and routes clicks on the sort
 * button to onEventNameSortClicked. unbind undoes all of this once, clearing the fields and the
 * click listener.
 */
package com.zennerix.view.new_design.stories;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class ManageStoriesSortBarView_ViewBinding implements Unbinder {
  private ManageStoriesSortBarView target;

  private View sortEventNameButtonView;

  public ManageStoriesSortBarView_ViewBinding(ManageStoriesSortBarView target) {
    // The single-argument form searches the target view itself for the ids.
    this(target, target);
  }

  public ManageStoriesSortBarView_ViewBinding(final ManageStoriesSortBarView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type, and names the
    // field in the message.
    target.m_sentStoryImage = Utils.findRequiredViewAsType(source, R.id.sent_story_image, "field 'm_sentStoryImage'", ImageView.class);
    target.m_receivedStoryImage = Utils.findRequiredViewAsType(source, R.id.received_story_image, "field 'm_receivedStoryImage'", ImageView.class);
    target.m_completeStoryImage = Utils.findRequiredViewAsType(source, R.id.complete_story_image, "field 'm_completeStoryImage'", ImageView.class);
    View view;
    // The sort button is looked up once and used three ways: as the field, as the click source,
    // and kept here so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.sort_event_name_button, "field 'm_sortEventButton' and method 'onEventNameSortClicked'");
    target.m_sortEventButton = Utils.castView(view, R.id.sort_event_name_button, "field 'm_sortEventButton'", ImageView.class);
    sortEventNameButtonView = view;
    // The debouncing listener ignores a repeat click that arrives before it resets, so a rapid
    // double tap toggles the sort only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventNameSortClicked(p0);
      }
    });
    target.m_viewsImage = Utils.findRequiredViewAsType(source, R.id.views_image, "field 'm_viewsImage'", ImageView.class);
    target.m_clockImage = Utils.findRequiredViewAsType(source, R.id.clock_image, "field 'm_clockImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManageStoriesSortBarView target = this.target;
    // A second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_sentStoryImage = null;
    target.m_receivedStoryImage = null;
    target.m_completeStoryImage = null;
    target.m_sortEventButton = null;
    target.m_viewsImage = null;
    target.m_clockImage = null;

    // Removing the listener drops the anonymous listener's reference to the target.
    sortEventNameButtonView.setOnClickListener(null);
    sortEventNameButtonView = null;
  }
}
