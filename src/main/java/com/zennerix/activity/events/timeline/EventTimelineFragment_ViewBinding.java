/*
 * Connects an EventTimelineFragment to the views of its inflated layout and later releases them.
 * The constructor looks up each required view in source by id and stores fourteen of them in the
 * fragment's fields. It also hooks five tab layouts to the fragment's tab click handlers through
 * debouncing listeners, and keeps those layouts in this object's own fields so unbind can detach
 * the listeners later. unbind may run only once, after the constructor. It clears the fragment's
 * view fields and the listeners so the fragment keeps no references to a discarded view hierarchy.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.view.TimelineWidgetView;

public class EventTimelineFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private EventTimelineFragment target;
  /**
   * Kept only so unbind can remove this tab's click listener; the four fields below serve the same
   * purpose for the other tabs.
   */
  private View guestsTabLayout;
  private View participantsTabLayout;
  private View followingTabLayout;
  private View friendsTabLayout;
  private View userTabLayout;

  @UiThread
  public EventTimelineFragment_ViewBinding(final EventTimelineFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception quoting the given field text if the layout lacks the id, so
    // a missing view surfaces at bind time rather than as a later null.
    target.m_guestsSelectedView = Utils.findRequiredView(source, R.id.invitee_count_tab_selected_view, "field 'm_guestsSelectedView'");
    target.m_guestCountTextView = Utils.findRequiredViewAsType(source, R.id.timeline_guests_count, "field 'm_guestCountTextView'", TextView.class);
    target.m_participantsTabSelectedView = Utils.findRequiredView(source, R.id.participants_tab_selected_view, "field 'm_participantsTabSelectedView'");
    target.m_participantsCountTextView = Utils.findRequiredViewAsType(source, R.id.participants_count_text, "field 'm_participantsCountTextView'", TextView.class);
    target.m_followingTabSelectedView = Utils.findRequiredView(source, R.id.following_tab_selected_view, "field 'm_followingTabSelectedView'");
    target.m_followingCountTextView = Utils.findRequiredViewAsType(source, R.id.following_count_text, "field 'm_followingCountTextView'", TextView.class);
    target.m_friendsTabSelectedView = Utils.findRequiredView(source, R.id.friends_tab_selected_view, "field 'm_friendsTabSelectedView'");
    target.m_friendsCountTextView = Utils.findRequiredViewAsType(source, R.id.friends_count_text, "field 'm_friendsCountTextView'", TextView.class);
    target.m_userTabSelectedView = Utils.findRequiredView(source, R.id.user_tab_selected_view, "field 'm_userTabSelectedView'");
    target.m_timelineWidgetLayout = Utils.findRequiredViewAsType(source, R.id.timeline_widget_layout, "field 'm_timelineWidgetLayout'", RelativeLayout.class);
    target.m_timelineWidgetView = Utils.findRequiredViewAsType(source, R.id.timeline_widget_view, "field 'm_timelineWidgetView'", TimelineWidgetView.class);
    target.m_localUserTabPicture = Utils.findRequiredViewAsType(source, R.id.user_tab_picture, "field 'm_localUserTabPicture'", CircularImageView.class);
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.tabs_content_viewpager, "field 'm_viewPager'", ViewPager.class);
    target.m_contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'm_contentLayout'", RelativeLayout.class);
    // view is reused for each clickable tab: it is found, remembered in its field, then given a
    // listener.
    View view;
    view = Utils.findRequiredView(source, R.id.invitee_count_tab_layout, "method 'onClickGuestsTab'");
    guestsTabLayout = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a fast
    // double tap reaches onClickGuestsTab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through as the handler's argument.
        target.onClickGuestsTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.participants_tab_layout, "method 'onClickParticipantsTab'");
    participantsTabLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParticipantsTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.following_tab_layout, "method 'onClickFollowingTab'");
    followingTabLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollowingTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.friends_tab_layout, "method 'onClickFriendsTab'");
    friendsTabLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFriendsTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_tab_layout, "method 'onClickUserTab'");
    userTabLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserTab(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTimelineFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as released for any later call.
    this.target = null;

    target.m_guestsSelectedView = null;
    target.m_guestCountTextView = null;
    target.m_participantsTabSelectedView = null;
    target.m_participantsCountTextView = null;
    target.m_followingTabSelectedView = null;
    target.m_followingCountTextView = null;
    target.m_friendsTabSelectedView = null;
    target.m_friendsCountTextView = null;
    target.m_userTabSelectedView = null;
    target.m_timelineWidgetLayout = null;
    target.m_timelineWidgetView = null;
    target.m_localUserTabPicture = null;
    target.m_viewPager = null;
    target.m_contentLayout = null;
    // Listeners are detached before the references are dropped, because each anonymous listener
    // captures the fragment and would otherwise keep it reachable from the view.
    guestsTabLayout.setOnClickListener(null);
    guestsTabLayout = null;
    participantsTabLayout.setOnClickListener(null);
    participantsTabLayout = null;
    followingTabLayout.setOnClickListener(null);
    followingTabLayout = null;
    friendsTabLayout.setOnClickListener(null);
    friendsTabLayout = null;
    userTabLayout.setOnClickListener(null);
    userTabLayout = null;
  }
}
