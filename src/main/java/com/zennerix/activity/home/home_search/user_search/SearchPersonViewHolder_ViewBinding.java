/*
 * Binds the views of a person row in the search results onto a SearchPersonViewHolder, wires its
 * two click targets, and undoes all of it on unbind. The constructor runs against an inflated row.
 * It looks up each view by id, writes it into a holder field, and attaches debouncing listeners
 * that call the holder's onAddFriendButtonClicked and onRowClicked. unbind clears those fields and
 * listeners and can succeed only once per binding.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class SearchPersonViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled in. unbind sets it to null, and that is how a second unbind is
   * detected.
   */
  private SearchPersonViewHolder target;

  /**
   * The raw add-friend view, kept so that unbind can remove its click listener.
   */
  private View m_addFriendButtonView;

  /**
   * The click-capture view has no holder field, so this reference is the only way unbind can reach
   * it to clear its listener.
   */
  private View m_rowClickCaptureView;

  public SearchPersonViewHolder_ViewBinding(final SearchPersonViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type. A layout change therefore shows up at bind time, not later as a null.
    target.m_innerContentLayout =
        Utils.findRequiredViewAsType(source, R.id.inner_content_layout, "field 'm_innerContentLayout'", RelativeLayout.class);
    target.m_topLeftCornerImage =
        Utils.findRequiredViewAsType(source, R.id.top_left_corner_image, "field 'm_topLeftCornerImage'", ImageView.class);
    target.m_topRightCornerImage =
        Utils.findRequiredViewAsType(source, R.id.top_right_corner_image, "field 'm_topRightCornerImage'", ImageView.class);
    target.m_bottomLeftCornerImage =
        Utils.findRequiredViewAsType(source, R.id.bottom_left_corner_image, "field 'm_bottomLeftCornerImage'", ImageView.class);
    target.m_bottomRightCornerImage =
        Utils.findRequiredViewAsType(source, R.id.bottom_right_corner_image, "field 'm_bottomRightCornerImage'", ImageView.class);
    target.m_shadowView = Utils.findRequiredView(source, R.id.shadow_view, "field 'm_shadowView'");
    target.m_userImageView =
        Utils.findRequiredViewAsType(source, R.id.user_image, "field 'm_userImageView'", ImageView.class);
    target.m_noAvatarImageView = Utils.findRequiredViewAsType(source, R.id.no_avatar_image_view, "field 'm_noAvatarImageView'", ImageView.class);
    target.m_nameTextView =
        Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_nameTextView'", TextView.class);
    target.m_subOneTextView =
        Utils.findRequiredViewAsType(source, R.id.sub_label_one_text_view, "field 'm_subOneTextView'", TextView.class);
    target.m_subTwoTextView =
        Utils.findRequiredViewAsType(source, R.id.sub_label_two_text_view, "field 'm_subTwoTextView'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both uses
    // in case the view is missing.
    view = Utils.findRequiredView(source, R.id.add_friend_button, "field 'm_addFriendButton' and method 'onAddFriendButtonClicked'");
    target.m_addFriendButton = Utils.castView(view, R.id.add_friend_button, "field 'm_addFriendButton'", Button.class);
    m_addFriendButtonView = view;
    // The debouncing listener suppresses rapid repeat taps, so a quick double tap does not send
    // two add-friend calls back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFriendButtonClicked(p0);
      }
    });
    target.m_addFriendPlusIcon =
        Utils.findRequiredViewAsType(source, R.id.add_friend_button_plus_icon, "field 'm_addFriendPlusIcon'", ImageView.class);
    target.m_loadingView =
        Utils.findRequiredViewAsType(source, R.id.add_friends_row_loading_view, "field 'm_loadingView'", ProgressBar.class);
    // This view is only a click target, and no holder field receives it.
    view = Utils.findRequiredView(source, R.id.add_friend_row_click_capture_view, "method 'onRowClicked'");
    m_rowClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchPersonViewHolder target = this.target;
    // A second unbind throws here because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_innerContentLayout = null;
    target.m_topLeftCornerImage = null;
    target.m_topRightCornerImage = null;
    target.m_bottomLeftCornerImage = null;
    target.m_bottomRightCornerImage = null;
    target.m_shadowView = null;
    target.m_userImageView = null;
    target.m_noAvatarImageView = null;
    target.m_nameTextView = null;
    target.m_subOneTextView = null;
    target.m_subTwoTextView = null;
    target.m_addFriendButton = null;
    target.m_addFriendPlusIcon = null;
    target.m_loadingView = null;

    // The listeners are removed so these views no longer hold the anonymous listeners that
    // reference the holder.
    m_addFriendButtonView.setOnClickListener(null);
    m_addFriendButtonView = null;
    m_rowClickCaptureView.setOnClickListener(null);
    m_rowClickCaptureView = null;
  }
}
