/*
 * Finds the tab row and the selection background view under the source by id and stores them in
 * the CountTabsLayout's fields; if either id is missing, the lookup fails. unbind nulls both
 * fields and throws if called again after clearing.
 */
package com.zennerix.view.new_design.common.count_tabs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CountTabsLayout_ViewBinding implements Unbinder
{
  private CountTabsLayout target;

  public CountTabsLayout_ViewBinding(CountTabsLayout target)
  {
    this(target, target);
  }

  public CountTabsLayout_ViewBinding(CountTabsLayout target, View source)
  {
    this.target = target;

    target.m_horizontalLayout = Utils.findRequiredViewAsType(source, R.id.count_tabs_linear_layout, "field 'm_horizontalLayout'", LinearLayout.class);
    target.m_selectBackView = Utils.findRequiredView(source, R.id.selected_back_view, "field 'm_selectBackView'");
  }

  @Override
  public void unbind()
  {
    CountTabsLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_horizontalLayout = null;
    target.m_selectBackView = null;
  }
}
