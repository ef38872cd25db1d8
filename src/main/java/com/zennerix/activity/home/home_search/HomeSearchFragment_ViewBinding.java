/*
 * Binds HomeSearchFragment's pager and header tabs by id from the given root view, throwing if
 * either view is missing or has another type; unbind clears both fields, and a second unbind
 * throws.
 */
package com.zennerix.activity.home.home_search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;

public class HomeSearchFragment_ViewBinding implements Unbinder {
  private HomeSearchFragment target;

  public HomeSearchFragment_ViewBinding(HomeSearchFragment target, View source) {
    this.target = target;

    target.m_homeSearchFragmentPager = Utils.findRequiredViewAsType(source, R.id.home_search_fragment_pager, "field 'm_homeSearchFragmentPager'", DisableableViewPager.class);
    target.m_headerTabsLayout = Utils.findRequiredViewAsType(source, R.id.header_tabs, "field 'm_headerTabsLayout'", HeaderTabsLayout.class);
  }

  @Override
  public void unbind() {
    HomeSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    target.m_homeSearchFragmentPager = null;
    target.m_headerTabsLayout = null;
  }
}
