/*
 * Wires an EditAccountFragment's fields to views found in a source view hierarchy and attaches
 * click handlers for the user photo and the edit-photo button. The constructor looks up each
 * required view by id, casts it where a specific type is needed, and assigns it to the target.
 * Clicks reach the fragment's onClickUserPhoto and onClickEditPhoto through debouncing listeners.
 * unbind reverses this by nulling every field and detaching both listeners, and it may run only
 * once per binding.
 */
package com.zennerix.activity.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.helperballoons.HelperBalloonLayout;

public class EditAccountFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind runs; a null here marks the bindings as cleared.
   */
  private EditAccountFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view; the edit-photo view below is
   * kept for the same reason.
   */
  private View userPhotoView;
  private View editPhotoButtonView;

  public EditAccountFragment_ViewBinding(final EditAccountFragment target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, because this single lookup
    // feeds both bindings.
    view = Utils.findRequiredView(source, R.id.user_photo_image_view, "field 'm_userPhoto' and method 'onClickUserPhoto'");
    target.m_userPhoto = Utils.castView(view, R.id.user_photo_image_view, "field 'm_userPhoto'", ImageView.class);
    userPhotoView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserPhoto();
      }
    });
    // The item layouts are bound as plain View, because only their View behaviour is needed.
    target.m_firstNameLayout = Utils.findRequiredView(source, R.id.first_name_item_layout, "field 'm_firstNameLayout'");
    target.m_firstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'm_firstNameEditText'", EditText.class);
    target.m_lastNameLayout = Utils.findRequiredView(source, R.id.last_name_item_layout, "field 'm_lastNameLayout'");
    target.m_lastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'm_lastNameEditText'", EditText.class);
    // Email is bound as a TextView, not an EditText like the other text fields.
    target.m_emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'm_emailEditText'", TextView.class);
    target.m_usernameLayout = Utils.findRequiredView(source, R.id.username_item_layout, "field 'm_usernameLayout'");
    target.m_usernameEditText = Utils.findRequiredViewAsType(source, R.id.username, "field 'm_usernameEditText'", EditText.class);
    target.m_cityLayout = Utils.findRequiredView(source, R.id.city_item_layout, "field 'm_cityLayout'");
    target.m_cityEditText = Utils.findRequiredViewAsType(source, R.id.city, "field 'm_cityEditText'", EditText.class);
    target.m_privacyLayout = Utils.findRequiredView(source, R.id.private_account_item_layout, "field 'm_privacyLayout'");
    target.m_privacySwitch = Utils.findRequiredViewAsType(source, R.id.privacy_switch, "field 'm_privacySwitch'", Switch.class);
    target.m_helperBalloonContainer = Utils.findRequiredViewAsType(source, R.id.helper_balloon_container, "field 'm_helperBalloonContainer'", HelperBalloonLayout.class);
    // This button is bound only for its click; no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.edit_photo_button, "method 'onClickEditPhoto'");
    editPhotoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditPhoto();
      }
    });
  }

  @Override
  public void unbind() {
    EditAccountFragment target = this.target;
    // A second unbind fails here instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_userPhoto = null;
    target.m_firstNameLayout = null;
    target.m_firstNameEditText = null;
    target.m_lastNameLayout = null;
    target.m_lastNameEditText = null;
    target.m_emailEditText = null;
    target.m_usernameLayout = null;
    target.m_usernameEditText = null;
    target.m_cityLayout = null;
    target.m_cityEditText = null;
    target.m_privacyLayout = null;
    target.m_privacySwitch = null;
    target.m_helperBalloonContainer = null;

    // Removing the listeners drops the anonymous classes that captured the fragment, so these
    // views no longer reach it.
    userPhotoView.setOnClickListener(null);
    userPhotoView = null;
    editPhotoButtonView.setOnClickListener(null);
    editPhotoButtonView = null;
  }
}
