/*
 * Binds the fragment's WebView field to the privacy_policy_web_view view in the given layout and
 * clears it on unbind. The lookup requires that view to be present.
 */
package com.zennerix.activity.privacypolicy;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class PrivacyPolicyFragment_ViewBinding implements Unbinder {
  private PrivacyPolicyFragment target;

  @UiThread
  public PrivacyPolicyFragment_ViewBinding(PrivacyPolicyFragment target, View source) {
    this.target = target;

    target.m_privacyPolicyWebView = Utils.findRequiredViewAsType(source, R.id.privacy_policy_web_view, "field 'm_privacyPolicyWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing the
    // binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_privacyPolicyWebView = null;
  }
}
