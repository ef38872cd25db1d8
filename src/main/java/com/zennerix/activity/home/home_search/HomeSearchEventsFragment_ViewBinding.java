/*
 * Binds HomeSearchEventsFragment's search box and no-results text on top of the base fragment's
 * bindings, which the superclass constructor sets up first.
 */
package com.zennerix.activity.home.home_search;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.activity.home.HomeListBaseFragment_ViewBinding;
import com.zennerix.view.common.SearchBoxView;

public class HomeSearchEventsFragment_ViewBinding extends HomeListBaseFragment_ViewBinding {
  private HomeSearchEventsFragment target;

  public HomeSearchEventsFragment_ViewBinding(HomeSearchEventsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.m_searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'm_searchView'", SearchBoxView.class);
    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clears this class's fields first and then calls the base unbind, so the inherited bindings
    // are released too; a second call throws here before reaching the base.
    HomeSearchEventsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_searchView = null;
    target.m_noResultsTextView = null;

    super.unbind();
  }
}
