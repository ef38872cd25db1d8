/*
 * Copies the preference's title label, two tip labels and its toggle from an inflated view into
 * the target's fields, and clears those fields again on unbind.
 */
package com.zennerix.view.settings;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class BiometricAuthCustomPreference_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private BiometricAuthCustomPreference target;

  public BiometricAuthCustomPreference_ViewBinding(BiometricAuthCustomPreference target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from source or the view is not of the given
    // class; the quoted field name only appears in that error.
    target.m_biometricTitleTextView = Utils.findRequiredViewAsType(source, R.id.biometric_title_label, "field 'm_biometricTitleTextView'", TextView.class);
    target.m_biometricMessageTextView = Utils.findRequiredViewAsType(source, R.id.biometric_tip_label, "field 'm_biometricMessageTextView'", TextView.class);
    target.m_biometricOnMessageTextView = Utils.findRequiredViewAsType(source, R.id.biometric_on_tip_label, "field 'm_biometricOnMessageTextView'", TextView.class);
    target.m_biometricCheckbox = Utils.findRequiredViewAsType(source, R.id.biometric_checkbox, "field 'm_biometricCheckbox'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    BiometricAuthCustomPreference target = this.target;
    // Target is nulled before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_biometricTitleTextView = null;
    target.m_biometricMessageTextView = null;
    target.m_biometricOnMessageTextView = null;
    target.m_biometricCheckbox = null;
  }
}
