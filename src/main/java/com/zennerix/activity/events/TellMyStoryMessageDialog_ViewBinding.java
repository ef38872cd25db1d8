/*
 * Binds the dialog's three text views and routes debounced clicks on the outer layout to
 * onClicked, keeping that view so unbind can remove its listener. unbind nulls the fields and
 * throws if called a second time.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class TellMyStoryMessageDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; cleared by unbind so that a repeated call is detected.
   */
  private TellMyStoryMessageDialog target;

  private View view2131297256;

  public TellMyStoryMessageDialog_ViewBinding(TellMyStoryMessageDialog target) {
    // Searches the dialog window's decor view, so the views are found only once setContentView has
    // run, as it does in onCreate before binding.
    this(target, target.getWindow().getDecorView());
  }

  public TellMyStoryMessageDialog_ViewBinding(final TellMyStoryMessageDialog target, View source) {
    this.target = target;

    View view;
    target.m_titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'm_titleTextView'", TextView.class);
    target.m_messageTextView = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'm_messageTextView'", TextView.class);
    target.m_descTextView = Utils.findRequiredViewAsType(source, R.id.desc_text_view, "field 'm_descTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.outer_layout, "method 'onClicked'");
    view2131297256 = view;
    // Passes the clicked view straight through to onClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TellMyStoryMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_titleTextView = null;
    target.m_messageTextView = null;
    target.m_descTextView = null;

    view2131297256.setOnClickListener(null);
    view2131297256 = null;
  }
}
