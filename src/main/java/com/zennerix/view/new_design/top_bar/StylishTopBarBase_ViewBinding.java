/*
 * Binds the four StylishTopBarBase views found in a source view and wires the back, done and group
 * buttons to the bar's click methods; unbind() undoes both. Subclass bindings extend this class,
 * calling its constructor first and its unbind() last. As a result, the base fields are set before
 * the subclass fields and cleared after them.
 */
package com.zennerix.view.new_design.top_bar;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StylishTopBarBase_ViewBinding implements Unbinder {
  /**
   * Private to this class; a subclass binding keeps its own target, so each level checks and
   * clears its fields separately.
   */
  private StylishTopBarBase target;

  private View m_backButtonView;
  private View m_doneButtonView;
  private View m_groupButtonView;

  public StylishTopBarBase_ViewBinding(StylishTopBarBase target) {
    this(target, target);
  }

  public StylishTopBarBase_ViewBinding(final StylishTopBarBase target, View source) {
    this.target = target;

    View view;
    target.m_titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'm_titleLabel'", TextView.class);
    // Each button is both a field and a click source, so the view is found once and then cast to
    // the field type. The cast throws if the layout declares a different widget class.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'm_backButton' and method 'onBackClicked'");
    target.m_backButton = Utils.castView(view, R.id.back_button, "field 'm_backButton'", ImageButton.class);
    // A debounced listener that forwards each tap with the tapped view; because it captures
    // target, the view is kept below for unbind().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    m_backButtonView = view;
    view = Utils.findRequiredView(source, R.id.done_button, "field 'm_doneButton' and method 'onDoneClicked'");
    target.m_doneButton = Utils.castView(view, R.id.done_button, "field 'm_doneButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked(p0);
      }
    });
    m_doneButtonView = view;
    view = Utils.findRequiredView(source, R.id.group_button, "field 'm_groupButton' and method 'onGroupClicked'");
    target.m_groupButton = Utils.castView(view, R.id.group_button, "field 'm_groupButton'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    m_groupButtonView = view;
  }

  @Override
  public void unbind() {
    StylishTopBarBase target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_titleLabel = null;
    target.m_backButton = null;
    target.m_doneButton = null;
    target.m_groupButton = null;

    // Detaching the listeners stops them from keeping the bar reachable from its buttons.
    m_backButtonView.setOnClickListener(null);
    m_backButtonView = null;
    m_doneButtonView.setOnClickListener(null);
    m_doneButtonView = null;
    m_groupButtonView.setOnClickListener(null);
    m_groupButtonView = null;
  }
}
