/*
 * Wires the views of an AccountFragment's layout onto the fragment's fields and routes five button
 * clicks to its handler methods, then undoes all of that on unbind. The constructor finds each
 * view in the given source view by id and casts it to the field's type. It also keeps each
 * clickable view in its own field so that unbind can strip its listener later. unbind may run only
 * once per instance: it clears the target, and a second call throws.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.new_design.common.count_tabs.CountTabsLayout;

/**
 * Holds the bound fragment until unbind; a null target marks the binding as already released.
 */
public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  /**
   * Each of these five fields keeps a clickable view found in the constructor, so unbind can
   * remove its listener without searching the layout again.
   */
  private View view7f0803b3;

  private View view7f0803a4;

  private View view7f0803a5;

  private View view7f080321;

  private View view7f080322;

  /**
   * Must run after the fragment's layout exists, because every lookup is required: a missing id or
   * a view of the wrong class fails here instead of leaving a null field. The quoted strings only
   * name the field or method for that failure message.
   */
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_outerScrollView = Utils.findRequiredViewAsType(source, R.id.outer_scroll_view, "field 'm_outerScrollView'", ScrollView.class);
    target.m_accountImageView = Utils.findRequiredViewAsType(source, R.id.user_image_view, "field 'm_accountImageView'", ImageView.class);
    target.m_starImageView = Utils.findRequiredViewAsType(source, R.id.star_image_view, "field 'm_starImageView'", ImageView.class);
    target.m_streakTextView = Utils.findRequiredViewAsType(source, R.id.streak_label, "field 'm_streakTextView'", TextView.class);
    target.m_usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_label, "field 'm_usernameTextView'", TextView.class);
    target.m_addressTextView = Utils.findRequiredViewAsType(source, R.id.address_label, "field 'm_addressTextView'", TextView.class);
    // Buttons are first fetched as plain Views so the same object can be cast into the fragment's
    // field and also kept for listener removal.
    view = Utils.findRequiredView(source, R.id.mute_button, "field 'm_muteButton' and method 'onMuteButtonClicked'");
    target.m_muteButton = Utils.castView(view, R.id.mute_button, "field 'm_muteButton'", Button.class);
    view7f0803b3 = view;
    // The debouncing listener ignores taps that arrive before an earlier click has finished
    // dispatching, so a quick double tap reaches onMuteButtonClicked once; the clicked view is
    // passed on unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.block_button, "field 'm_blockButton' and method 'onBlockButtonClicked'");
    target.m_blockButton = Utils.castView(view, R.id.block_button, "field 'm_blockButton'", Button.class);
    view7f0803a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'm_followButton' and method 'onFollowButtonClicked'");
    target.m_followButton = Utils.castView(view, R.id.follow_button, "field 'm_followButton'", Button.class);
    view7f0803a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_account_button, "field 'm_editButton' and method 'onEditButtonClicked'");
    target.m_editButton = Utils.castView(view, R.id.edit_account_button, "field 'm_editButton'", Button.class);
    view7f080321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClicked(p0);
      }
    });
    // The tabs layout, bottom layout and view pager get no listeners, so they have no matching
    // field here to clear later.
    target.m_countTabsLayout = Utils.findRequiredViewAsType(source, R.id.account_tabs_layout, "field 'm_countTabsLayout'", CountTabsLayout.class);
    target.m_bottomLayout = Utils.findRequiredViewAsType(source, R.id.account_sections_layout, "field 'm_bottomLayout'", RelativeLayout.class);
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.account_view_pager, "field 'm_viewPager'", DisableableViewPager.class);
    view = Utils.findRequiredView(source, R.id.chat_button, "field 'm_chatButton' and method 'onChatButtonClicked'");
    target.m_chatButton = Utils.castView(view, R.id.chat_button, "field 'm_chatButton'", ImageButton.class);
    view7f080322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before nulling the field, so the fragment's fields can still
    // be cleared once the binding no longer refers to it.
    AccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view hierarchy be garbage collected while the
    // fragment object itself lives on.
    target.m_swipeRefreshLayout = null;
    target.m_outerScrollView = null;
    target.m_accountImageView = null;
    target.m_starImageView = null;
    target.m_streakTextView = null;
    target.m_usernameTextView = null;
    target.m_addressTextView = null;
    target.m_muteButton = null;
    target.m_blockButton = null;
    target.m_followButton = null;
    target.m_editButton = null;
    target.m_countTabsLayout = null;
    target.m_bottomLayout = null;
    target.m_viewPager = null;
    target.m_chatButton = null;

    // Removing each listener cuts the link from the view to its anonymous listener, which holds
    // the fragment through the captured target.
    view7f0803b3.setOnClickListener(null);
    view7f0803b3 = null;
    view7f0803a4.setOnClickListener(null);
    view7f0803a4 = null;
    view7f0803a5.setOnClickListener(null);
    view7f0803a5 = null;
    view7f080321.setOnClickListener(null);
    view7f080321 = null;
    view7f080322.setOnClickListener(null);
    view7f080322 = null;
  }
}
