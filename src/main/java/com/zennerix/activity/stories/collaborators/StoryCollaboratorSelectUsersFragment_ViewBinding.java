/*
 * Finds the three page buttons in the inflated view, stores them in the fragment's fields and
 * routes each button's clicks to its page-selecting method; unbind clears the fields and removes
 * the listeners, and may run only once.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

/**
 * Binds the three page buttons and their clicks.
 */
public class StoryCollaboratorSelectUsersFragment_ViewBinding implements Unbinder {
  private StoryCollaboratorSelectUsersFragment target;

  /**
   * The button views are kept here so unbind can remove their listeners after the fragment's
   * fields are nulled.
   */
  private View friendsTabButtonView;
  private View attendeesTabButtonView;
  private View influencersTabButtonView;

  public StoryCollaboratorSelectUsersFragment_ViewBinding(final StoryCollaboratorSelectUsersFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if the layout lacks this id; castView throws if the view
    // is not a Button.
    view = Utils.findRequiredView(source, R.id.friends_tab_button, "field 'm_friendsTabButton' and method 'onFriendsTabClicked'");
    target.m_friendsTabButton = Utils.castView(view, R.id.friends_tab_button, "field 'm_friendsTabButton'", Button.class);
    friendsTabButtonView = view;
    // Debouncing ignores a repeat click that arrives before the first is handled, so a double tap
    // selects the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFriendsTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.attendees_tab_button, "field 'm_attendeesTabButton' and method 'onAttendeesTabClicked'");
    target.m_attendeesTabButton = Utils.castView(view, R.id.attendees_tab_button, "field 'm_attendeesTabButton'", Button.class);
    attendeesTabButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttendeesTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.influencers_tab_button, "field 'm_influencersTabButton' and method 'onInfluencersTabClicked'");
    target.m_influencersTabButton = Utils.castView(view, R.id.influencers_tab_button, "field 'm_influencersTabButton'", Button.class);
    influencersTabButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfluencersTabClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StoryCollaboratorSelectUsersFragment target = this.target;
    // A second call throws instead of reaching the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_friendsTabButton = null;
    target.m_attendeesTabButton = null;
    target.m_influencersTabButton = null;

    // Removing the listeners stops clicks from reaching a fragment whose button fields are gone.
    friendsTabButtonView.setOnClickListener(null);
    friendsTabButtonView = null;
    attendeesTabButtonView.setOnClickListener(null);
    attendeesTabButtonView = null;
    influencersTabButtonView.setOnClickListener(null);
    influencersTabButtonView = null;
  }
}
