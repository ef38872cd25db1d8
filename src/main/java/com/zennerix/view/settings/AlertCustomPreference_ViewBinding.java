/*
 * Fills AlertCustomPreference's six view fields from a source view and clears them again. Each
 * lookup goes by resource id and throws an error naming the field if the view is absent or, for
 * the typed lookups, of another class. ButterKnife.bind in the preference reaches this
 * constructor. unbind nulls every field and the target, so a second call throws
 * IllegalStateException.
 */
package com.zennerix.view.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class AlertCustomPreference_ViewBinding implements Unbinder {
  private AlertCustomPreference target;

  public AlertCustomPreference_ViewBinding(AlertCustomPreference target, View source) {
    this.target = target;

    target.m_alertBaseLayout = Utils.findRequiredView(source, R.id.alert_height_view, "field 'm_alertBaseLayout'");
    target.m_alertOnTitleLayout = Utils.findRequiredViewAsType(source, R.id.alert_on_title_laytout, "field 'm_alertOnTitleLayout'", RelativeLayout.class);
    target.m_alertTitleTextView = Utils.findRequiredViewAsType(source, R.id.alert_title_label, "field 'm_alertTitleTextView'", TextView.class);
    target.m_alertMessageTextView = Utils.findRequiredViewAsType(source, R.id.alert_tip_label, "field 'm_alertMessageTextView'", TextView.class);
    target.m_alertOnMessageTextView = Utils.findRequiredViewAsType(source, R.id.alert_on_tip_label, "field 'm_alertOnMessageTextView'", TextView.class);
    target.m_alertCheckbox = Utils.findRequiredViewAsType(source, R.id.alert_checkbox, "field 'm_alertCheckbox'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    AlertCustomPreference target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is read into a local and the field is cleared before the views are nulled, so the
    // guard above fires on any later call.
    this.target = null;

    target.m_alertBaseLayout = null;
    target.m_alertOnTitleLayout = null;
    target.m_alertTitleTextView = null;
    target.m_alertMessageTextView = null;
    target.m_alertOnMessageTextView = null;
    target.m_alertCheckbox = null;
  }
}
