/*
 * Looks up the pager, search box and tab header in the inflated view by id and stores them in the
 * fragment's fields. unbind clears those fields and may run only once.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.common.SearchBoxView;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;

public class HomeSearchPeopleFragment_ViewBinding implements Unbinder {
  private HomeSearchPeopleFragment target;

  public HomeSearchPeopleFragment_ViewBinding(HomeSearchPeopleFragment target, View source) {
    this.target = target;

    // Butterknife throws if the id is absent or the view has another type, and its message names
    // the field.
    target.m_homeSearchPeopleFragmentPager = Utils.findRequiredViewAsType(source, R.id.home_search_people_fragment_pager, "field 'm_homeSearchPeopleFragmentPager'", DisableableViewPager.class);
    target.m_searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'm_searchView'", SearchBoxView.class);
    target.m_headerTabsLayout = Utils.findRequiredViewAsType(source, R.id.header_tabs, "field 'm_headerTabsLayout'", HeaderTabsLayout.class);
  }

  @Override
  public void unbind() {
    HomeSearchPeopleFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind fails at the check above.
    this.target = null;

    target.m_homeSearchPeopleFragmentPager = null;
    target.m_searchView = null;
    target.m_headerTabsLayout = null;
  }
}
