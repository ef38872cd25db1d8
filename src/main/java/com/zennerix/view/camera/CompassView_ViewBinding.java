/*
 * Wires CompassView's bound fields to its inflated child views by id and clears them again on
 * unbind. Each lookup is a required one, so binding fails at once when a view with that id is
 * missing or has the wrong type.
 */
package com.zennerix.view.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CompassView_ViewBinding implements Unbinder {
  private CompassView target;

  /**
   * The one-argument form searches the CompassView itself for the ids.
   */
  public CompassView_ViewBinding(CompassView target) {
    this(target, target);
  }

  public CompassView_ViewBinding(CompassView target, View source) {
    this.target = target;

    target.m_rootLayout = Utils.findRequiredViewAsType(source, R.id.compass_root_layout, "field 'm_rootLayout'", RelativeLayout.class);
    target.m_directionTextView = Utils.findRequiredViewAsType(source, R.id.direction_text_view, "field 'm_directionTextView'", TextView.class);
    target.m_degreesTextView = Utils.findRequiredViewAsType(source, R.id.degrees_text_view, "field 'm_degreesTextView'", TextView.class);
    target.m_latitudeTextView = Utils.findRequiredViewAsType(source, R.id.latitude_text_view, "field 'm_latitudeTextView'", TextView.class);
    target.m_longitudeTextView = Utils.findRequiredViewAsType(source, R.id.longitude_text_view, "field 'm_longitudeTextView'", TextView.class);
    target.m_upArrowView = Utils.findRequiredView(source, R.id.up_arrow_view, "field 'm_upArrowView'");
    target.m_compassImageView = Utils.findRequiredViewAsType(source, R.id.compass_image, "field 'm_compassImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CompassView target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so CompassView methods that touch the views must not run
    // afterwards.
    target.m_rootLayout = null;
    target.m_directionTextView = null;
    target.m_degreesTextView = null;
    target.m_latitudeTextView = null;
    target.m_longitudeTextView = null;
    target.m_upArrowView = null;
    target.m_compassImageView = null;
  }
}
