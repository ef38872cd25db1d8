/*
 * Connects a CountTabView to its inflated layout: it finds the two labels by id into the view's
 * fields and routes clicks on the capture view through a debouncing listener to onTabClicked. The
 * ids must exist under the source view, and the single-argument constructor searches the tab
 * itself. unbind clears the fields and the click listener, and calling it a second time throws.
 */
package com.zennerix.view.new_design.common.count_tabs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CountTabView_ViewBinding implements Unbinder
{
  private CountTabView target;

  private View tabClickCaptureView;

  public CountTabView_ViewBinding(CountTabView target)
  {
    this(target, target);
  }

  public CountTabView_ViewBinding(final CountTabView target, View source)
  {
    this.target = target;

    View view;
    target.m_tabLabel = Utils.findRequiredViewAsType(source, R.id.tab_label, "field 'm_tabLabel'", TextView.class);
    target.m_tabCountLabel = Utils.findRequiredViewAsType(source, R.id.tab_count_label, "field 'm_tabCountLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_click_capture_view, "method 'onTabClicked'");
    // Kept so unbind can detach the click listener.
    tabClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onTabClicked(p0);
      }
    });
  }

  @Override
  public void unbind()
  {
    CountTabView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tabLabel = null;
    target.m_tabCountLabel = null;

    tabClickCaptureView.setOnClickListener(null);
    tabClickCaptureView = null;
  }
}
