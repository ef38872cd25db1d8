/*
 * Looks up the Facebook button without requiring it, and attaches a debouncing click listener to
 * onFacebookLoginClicked only when the button exists. unbind clears the field and, if one was
 * attached, the listener, and throws if called twice.
 */
package com.zennerix.activity.login;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zennerix.R;

/**
 * Binds the optional Facebook button shared by the sign-in screens. A layout without it leaves the
 * field null and binds no click.
 */
public class BaseLoginFragment_ViewBinding implements Unbinder {
  private BaseLoginFragment target;

  /**
   * Stays null when the layout has no button, which unbind checks before clearing.
   */
  private View facebookLoginButtonView;

  public BaseLoginFragment_ViewBinding(final BaseLoginFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.facebook_login_button);
    target.m_facebookLoginButton = view;
    if (view != null) {
      facebookLoginButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onFacebookLoginClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_facebookLoginButton = null;

    if (facebookLoginButtonView != null) {
      facebookLoginButtonView.setOnClickListener(null);
      facebookLoginButtonView = null;
    }
  }
}
