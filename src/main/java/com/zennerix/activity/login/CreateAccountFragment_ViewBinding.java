/*
 * Connects CreateAccountFragment to its layout using Butter Knife. The constructor binds the
 * base-class views first, then finds each required view by id, casts it to the field's type,
 * stores it on the fragment and attaches click listeners that call the fragment's handler methods.
 * unbind reverses this: it nulls the fragment's fields, detaches the listeners, and only then lets
 * the base class unbind.
 */
package com.zennerix.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CreateAccountFragment_ViewBinding extends BaseLoginFragment_ViewBinding {
  /**
   * A null value marks the bindings as already cleared.
   */
  private CreateAccountFragment target;

  /**
   * These views are kept only so unbind can detach their click listeners.
   */
  private View signUpButtonView;
  private View profilePicClickCaptureView;
  private View privacyStatementView;
  private View termsStatementView;

  public CreateAccountFragment_ViewBinding(final CreateAccountFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.m_profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic_image_view, "field 'm_profileImageView'", ImageView.class);
    target.m_firstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'm_firstName'", EditText.class);
    target.m_lastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'm_lastName'", EditText.class);
    target.m_username = Utils.findRequiredViewAsType(source, R.id.username, "field 'm_username'", EditText.class);
    target.m_city = Utils.findRequiredViewAsType(source, R.id.city, "field 'm_city'", EditText.class);
    target.m_email = Utils.findRequiredViewAsType(source, R.id.email, "field 'm_email'", EditText.class);
    target.m_password = Utils.findRequiredViewAsType(source, R.id.password, "field 'm_password'", EditText.class);
    // The sign-up button is looked up once and used both as a field and as a click source.
    view = Utils.findRequiredView(source, R.id.sign_up_button, "field 'm_signUpButton' and method 'onClickCreateAccount'");
    target.m_signUpButton = Utils.castView(view, R.id.sign_up_button, "field 'm_signUpButton'", Button.class);
    signUpButtonView = view;
    // Debouncing drops a repeat click that arrives before the listener re-arms, so a quick double
    // tap does not start two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateAccount(p0);
      }
    });
    target.m_signUpButtonSpinner = Utils.findRequiredViewAsType(source, R.id.sign_up_button_spinner, "field 'm_signUpButtonSpinner'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.profile_pic_click_capture_view, "method 'onProfilePicClicked'");
    profilePicClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfilePicClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_statement, "method 'onClickPrivacy'");
    privacyStatementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_statement, "method 'onClickTerms'");
    termsStatementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTerms(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CreateAccountFragment target = this.target;
    // A second unbind fails immediately instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_profileImageView = null;
    target.m_firstName = null;
    target.m_lastName = null;
    target.m_username = null;
    target.m_city = null;
    target.m_email = null;
    target.m_password = null;
    target.m_signUpButton = null;
    target.m_signUpButtonSpinner = null;

    // The listeners capture the fragment, so removing them releases the views' hold on it.
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
    profilePicClickCaptureView.setOnClickListener(null);
    profilePicClickCaptureView = null;
    privacyStatementView.setOnClickListener(null);
    privacyStatementView = null;
    termsStatementView.setOnClickListener(null);
    termsStatementView = null;

    // The subclass clears its own bindings first, then the base class clears its own.
    super.unbind();
  }
}
