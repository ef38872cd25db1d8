/*
 * Wires the fragment's view fields and click handler from an inflated layout, and undoes that on
 * unbind. The constructor looks up each id as a required view of the expected type, and routes
 * button clicks through a debouncing listener to onChangePasswordClicked. unbind nulls those
 * fields and removes the listener, and it may run only once.
 */
package com.zennerix.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

/**
 * Binds the three password fields and the change button, and releases them in unbind.
 */
public class ChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private ChangePasswordFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View changePasswordButtonView;

  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.m_oldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'm_oldPasswordEditText'", EditText.class);
    target.m_newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'm_newPasswordEditText'", EditText.class);
    target.m_newPasswordConfirmEditText = Utils.findRequiredViewAsType(source, R.id.new_password_confirm, "field 'm_newPasswordConfirmEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.change_password_button, "field 'm_changePasswordButton' and method 'onChangePasswordClicked'");
    target.m_changePasswordButton = Utils.castView(view, R.id.change_password_button, "field 'm_changePasswordButton'", Button.class);
    changePasswordButtonView = view;
    // Debouncing keeps rapid repeated taps from calling onChangePasswordClicked more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_oldPasswordEditText = null;
    target.m_newPasswordEditText = null;
    target.m_newPasswordConfirmEditText = null;
    target.m_changePasswordButton = null;

    changePasswordButtonView.setOnClickListener(null);
    changePasswordButtonView = null;
  }
}
