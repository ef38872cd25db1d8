/*
 * Fills the three view fields of a ProgressDialog by id from its window's decor view, and clears
 * them again on unbind.
 */
package com.zennerix.view.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class ProgressDialog_ViewBinding implements Unbinder {
  private ProgressDialog target;

  @UiThread
  public ProgressDialog_ViewBinding(ProgressDialog target) {
    // The decor view is the root of the dialog window, so ids placed by setContentView are found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all three views.
    target.m_titleText = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'm_titleText'", TextView.class);
    target.m_progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'm_progressText'", TextView.class);
    target.m_progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'm_progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProgressDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_titleText = null;
    target.m_progressText = null;
    target.m_progressBar = null;
  }
}
