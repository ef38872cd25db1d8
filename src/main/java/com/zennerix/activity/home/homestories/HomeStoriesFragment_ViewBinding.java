/*
 * Connects a HomeStoriesFragment to its inflated view: the constructor looks up five required
 * views by id, casts each to its expected type and stores it in the matching fragment field, and
 * unbind sets those fields back to null.
 */
package com.zennerix.activity.home.homestories;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class HomeStoriesFragment_ViewBinding implements Unbinder {
  private HomeStoriesFragment target;

  /**
   * Each lookup is required and typed, and the description string names the field being filled, so
   * a missing or wrongly typed view fails at this point.
   */
  public HomeStoriesFragment_ViewBinding(HomeStoriesFragment target, View source) {
    this.target = target;

    target.m_myFriendsStoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_friends_recycler_view, "field 'm_myFriendsStoriesRecyclerView'", PPRecyclerView.class);
    target.m_eventStoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.event_stories_recycler_view, "field 'm_eventStoriesRecyclerView'", PPRecyclerView.class);
    target.m_collaboratorsRecyclerView = Utils.findRequiredViewAsType(source, R.id.collaborators_recycler_view, "field 'm_collaboratorsRecyclerView'", PPRecyclerView.class);
    target.m_collaboratorsCardView = Utils.findRequiredViewAsType(source, R.id.collaborators_stories_card_view, "field 'm_collaboratorsCardView'", CardView.class);
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HomeStoriesFragment target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_myFriendsStoriesRecyclerView = null;
    target.m_eventStoriesRecyclerView = null;
    target.m_collaboratorsRecyclerView = null;
    target.m_collaboratorsCardView = null;
    target.m_swipeRefreshLayout = null;
  }
}
