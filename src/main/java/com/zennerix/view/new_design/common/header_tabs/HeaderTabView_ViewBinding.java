/*
 * Binds HeaderTabView's label field and routes clicks on the click-capture view to onTabClicked,
 * using ButterKnife's lookup helpers; unbind undoes both.
 */
package com.zennerix.view.new_design.common.header_tabs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class HeaderTabView_ViewBinding implements Unbinder {
  private HeaderTabView target;

  private View tabClickCaptureView;

  public HeaderTabView_ViewBinding(HeaderTabView target) {
    this(target, target);
  }

  public HeaderTabView_ViewBinding(final HeaderTabView target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout.
    target.m_tabLabel = Utils.findRequiredViewAsType(source, R.id.tab_label, "field 'm_tabLabel'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tab_click_capture_view, "method 'onTabClicked'");
    tabClickCaptureView = view;
    // DebouncingOnClickListener drops further clicks arriving in quick succession before passing
    // one on to the tab.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HeaderTabView target = this.target;
    // Unbinding twice throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tabLabel = null;

    tabClickCaptureView.setOnClickListener(null);
    tabClickCaptureView = null;
  }
}
