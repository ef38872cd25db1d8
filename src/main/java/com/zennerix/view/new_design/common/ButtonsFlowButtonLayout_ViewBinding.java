/*
 * Binds the button tile's four child views from a source view into the tile's fields. It also
 * sends debounced clicks on the inner button to onButtonClicked. unbind undoes both, and it may
 * run only once.
 */
package com.zennerix.view.new_design.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class ButtonsFlowButtonLayout_ViewBinding implements Unbinder {
  private ButtonsFlowButtonLayout target;

  private View m_buttonView;

  /**
   * Uses the tile as its own source, which matches ButterKnife.bind(this) being called after the
   * tile inflates its content into itself.
   */
  public ButtonsFlowButtonLayout_ViewBinding(ButtonsFlowButtonLayout target) {
    this(target, target);
  }

  public ButtonsFlowButtonLayout_ViewBinding(final ButtonsFlowButtonLayout target, View source) {
    this.target = target;

    // Required lookups fail with an exception naming the field if the id is absent or the view has
    // a different type.
    target.m_baseLayout = Utils.findRequiredViewAsType(source, R.id.base_flow_item_layout, "field 'm_baseLayout'", RelativeLayout.class);
    target.m_buttonLabel = Utils.findRequiredViewAsType(source, R.id.button_label_text, "field 'm_buttonLabel'", TextView.class);
    target.m_buttonImageView = Utils.findRequiredViewAsType(source, R.id.button_image, "field 'm_buttonImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_flow_item_button, "field 'm_button' and method 'onButtonClicked'");
    target.m_button = Utils.castView(view, R.id.button_flow_item_button, "field 'm_button'", Button.class);
    // Kept so that unbind can detach the click listener after the target's fields are nulled.
    m_buttonView = view;
    // The debouncing listener drops clicks that arrive too close after a previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onButtonClicked(Utils.castParam(view, "doClick", 0, "onButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    ButtonsFlowButtonLayout target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_baseLayout = null;
    target.m_buttonLabel = null;
    target.m_buttonImageView = null;
    target.m_button = null;

    m_buttonView.setOnClickListener(null);
    m_buttonView = null;
  }
}
