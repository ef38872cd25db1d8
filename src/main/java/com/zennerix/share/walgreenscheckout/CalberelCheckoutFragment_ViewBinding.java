/*
 * Looks up the WebView and loading view in the inflated layout and assigns them to the fragment's
 * fields. Unbind nulls those fields again, and a second unbind throws.
 */
package com.zennerix.share.walgreenscheckout;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CalberelCheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CalberelCheckoutFragment target;

  public CalberelCheckoutFragment_ViewBinding(CalberelCheckoutFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The field
    // description is used in that error message.
    target.m_webview = Utils.findRequiredViewAsType(source, R.id.calberel_checkout_webview, "field 'm_webview'", WebView.class);
    target.m_loading = Utils.findRequiredView(source, R.id.calberel_checkout_loading, "field 'm_loading'");
  }

  @Override
  public void unbind() {
    CalberelCheckoutFragment target = this.target;
    // A second unbind fails here instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_webview = null;
    target.m_loading = null;
  }
}
