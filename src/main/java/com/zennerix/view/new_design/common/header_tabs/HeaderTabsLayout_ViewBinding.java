/*
 * Looks up, by id in the inflated layout, the four views HeaderTabsLayout works with and assigns
 * them to its fields; unbind sets them back to null.
 */
package com.zennerix.view.new_design.common.header_tabs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class HeaderTabsLayout_ViewBinding implements Unbinder {
  private HeaderTabsLayout target;

  public HeaderTabsLayout_ViewBinding(HeaderTabsLayout target) {
    this(target, target);
  }

  /**
   * The source is the view searched for the ids; the one-argument form searches the target itself.
   */
  public HeaderTabsLayout_ViewBinding(HeaderTabsLayout target, View source) {
    this.target = target;

    // Only the tab row is cast to a specific type; the three highlight views stay plain Views.
    target.m_horizontalLayout = Utils.findRequiredViewAsType(source, R.id.header_tabs_linear_layout, "field 'm_horizontalLayout'", LinearLayout.class);
    target.m_selectBackView = Utils.findRequiredView(source, R.id.selected_back_view, "field 'm_selectBackView'");
    target.m_selectBackDrawView = Utils.findRequiredView(source, R.id.selected_back_draw_view, "field 'm_selectBackDrawView'");
    target.m_selectUnderlineView = Utils.findRequiredView(source, R.id.selected_underline_view, "field 'm_selectUnderlineView'");
  }

  @Override
  public void unbind() {
    HeaderTabsLayout target = this.target;
    // A second unbind throws because the first already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_horizontalLayout = null;
    target.m_selectBackView = null;
    target.m_selectBackDrawView = null;
    target.m_selectUnderlineView = null;
  }
}
