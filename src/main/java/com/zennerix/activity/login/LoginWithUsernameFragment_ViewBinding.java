/*
 * Wires the login fragment to its layout. The constructor looks up each required view by id,
 * stores the typed views in the fragment's fields, and attaches debouncing click listeners that
 * forward clicks to the fragment's handlers. The clickable views are also kept in this object's
 * own fields so that unbind can detach their listeners later. unbind must run only once: it clears
 * the fragment's fields and the listeners, then lets the base class clear its own bindings.
 */
package com.zennerix.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class LoginWithUsernameFragment_ViewBinding extends BaseLoginFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private LoginWithUsernameFragment target;

  private View view7f0900a7;

  private View view7f0904e3;

  private View view7f0904e5;

  private View view7f090260;

  private View view7f090444;

  private View view7f090572;

  /**
   * The super constructor runs first, so the base class's bindings are in place before these. Each
   * required lookup fails with an exception naming the field or method if the id is missing from
   * the layout.
   */
  public LoginWithUsernameFragment_ViewBinding(final LoginWithUsernameFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.m_emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'm_emailEditText'", EditText.class);
    target.m_passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'm_passwordEditText'", EditText.class);
    // A single lookup serves both the button field and its click handler, so the view is found
    // once and then cast to ImageButton.
    view = Utils.findRequiredView(source, R.id.bio_auth_list_button, "field 'm_bioAuthListButton' and method 'onBioAuthListClicked'");
    target.m_bioAuthListButton = Utils.castView(view, R.id.bio_auth_list_button, "field 'm_bioAuthListButton'", ImageButton.class);
    view7f0900a7 = view;
    // The debouncing listener drops rapid repeated clicks before they reach the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBioAuthListClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_password_button, "field 'm_showPasswordButton' and method 'onShowPasswordButtonClicked'");
    target.m_showPasswordButton = Utils.castView(view, R.id.show_password_button, "field 'm_showPasswordButton'", ImageButton.class);
    view7f0904e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'm_signInButton' and method 'onSignInClicked'");
    target.m_signInButton = Utils.castView(view, R.id.sign_in_button, "field 'm_signInButton'", Button.class);
    view7f0904e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInClicked(p0);
      }
    });
    target.m_signInButtonSpinner = Utils.findRequiredViewAsType(source, R.id.sign_in_button_spinner, "field 'm_signInButtonSpinner'", ProgressBar.class);
    // These three views are only click targets, so they are stored here for unbinding but never
    // assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.forgot_password_text, "method 'onForgotPasswordClicked'");
    view7f090260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_statement, "method 'onClickPrivacy'");
    view7f090444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_statement, "method 'onClickTerms'");
    view7f090572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTerms(p0);
      }
    });
  }

  /**
   * Clears the fragment's view fields so it no longer holds views after unbinding, and removes
   * each click listener so the views stop calling back into the fragment. The base class is
   * unbound last.
   */
  @Override
  public void unbind() {
    LoginWithUsernameFragment target = this.target;
    // A second unbind throws instead of failing on the already-nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_emailEditText = null;
    target.m_passwordEditText = null;
    target.m_bioAuthListButton = null;
    target.m_showPasswordButton = null;
    target.m_signInButton = null;
    target.m_signInButtonSpinner = null;

    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
    view7f0904e3.setOnClickListener(null);
    view7f0904e3 = null;
    view7f0904e5.setOnClickListener(null);
    view7f0904e5 = null;
    view7f090260.setOnClickListener(null);
    view7f090260 = null;
    view7f090444.setOnClickListener(null);
    view7f090444 = null;
    view7f090572.setOnClickListener(null);
    view7f090572 = null;

    super.unbind();
  }
}
