/*
 * Looks up the navigation drawer's views under a given root view, stores them in
 * PPDrawerController's fields, and attaches click handlers to the event row and the user header.
 * unbind clears every field set here and detaches both listeners. Because target is cleared first,
 * a second unbind throws.
 */
package com.zennerix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.view.account.ScoreBarView;

public class PPDrawerController_ViewBinding implements Unbinder {
  private PPDrawerController target;

  private View eventLayoutView;
  private View userInfoLayoutView;

  /**
   * There is no single-argument constructor, so the caller supplies the root view. Every lookup is
   * required, and a missing id or wrong view type throws partway through, leaving the fields
   * assigned up to that point in place.
   */
  public PPDrawerController_ViewBinding(final PPDrawerController target, View source) {
    this.target = target;

    View view;
    target.m_drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'm_drawerLayout'", DrawerLayout.class);
    target.m_drawerView = Utils.findRequiredViewAsType(source, R.id.left_drawer_layout, "field 'm_drawerView'", RelativeLayout.class);
    target.m_nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_nameTextView'", TextView.class);
    target.m_usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'm_usernameTextView'", TextView.class);
    target.m_userImageView = Utils.findRequiredViewAsType(source, R.id.user_photo_image_view, "field 'm_userImageView'", ImageView.class);
    target.m_navEntriesLayout = Utils.findRequiredViewAsType(source, R.id.drawer_items_layout, "field 'm_navEntriesLayout'", LinearLayout.class);
    // The description names both the field and the method that depend on this view; it appears in
    // the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.drawer_event_layout, "field 'm_eventLayout' and method 'onClickEvent'");
    // castView checks that the found view is a RelativeLayout before assigning it, while the
    // uncast View is kept for removing the listener later.
    target.m_eventLayout = Utils.castView(view, R.id.drawer_event_layout, "field 'm_eventLayout'", RelativeLayout.class);
    eventLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on to the handler, unlike the activity's badge handler, which
        // takes no argument.
        target.onClickEvent(p0);
      }
    });
    target.m_eventTextView = Utils.findRequiredViewAsType(source, R.id.drawer_event_text_view, "field 'm_eventTextView'", TextView.class);
    target.m_likesScoreBarView = Utils.findRequiredViewAsType(source, R.id.likes_score_bar, "field 'm_likesScoreBarView'", ScoreBarView.class);
    target.m_sharesScoreBarView = Utils.findRequiredViewAsType(source, R.id.shares_score_bar, "field 'm_sharesScoreBarView'", ScoreBarView.class);
    target.m_viewsScoreBarView = Utils.findRequiredViewAsType(source, R.id.views_score_bar, "field 'm_viewsScoreBarView'", ScoreBarView.class);
    target.m_friendsScoreBarView = Utils.findRequiredViewAsType(source, R.id.friends_score_bar, "field 'm_friendsScoreBarView'", ScoreBarView.class);
    // The header layout is looked up only for its click handler; no controller field receives it.
    view = Utils.findRequiredView(source, R.id.user_info_layout, "method 'onClickHeader'");
    userInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeader(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PPDrawerController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_drawerLayout = null;
    target.m_drawerView = null;
    target.m_nameTextView = null;
    target.m_usernameTextView = null;
    target.m_userImageView = null;
    target.m_navEntriesLayout = null;
    target.m_eventLayout = null;
    target.m_eventTextView = null;
    target.m_likesScoreBarView = null;
    target.m_sharesScoreBarView = null;
    target.m_viewsScoreBarView = null;
    target.m_friendsScoreBarView = null;

    // Listeners are removed through the views saved here; for the header, this binding holds the
    // only reference, because no target field stores it.
    eventLayoutView.setOnClickListener(null);
    eventLayoutView = null;
    userInfoLayoutView.setOnClickListener(null);
    userInfoLayoutView = null;
  }
}
