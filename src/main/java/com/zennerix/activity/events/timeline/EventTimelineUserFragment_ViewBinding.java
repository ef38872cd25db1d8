/*
 * Connects an EventTimelineUserFragment to its avatar and username views. The constructor finds
 * both required views in source and stores them in the fragment's fields, and unbind, which may
 * run only once, sets them back to null. The fragment's bus handlers test the avatar field for
 * null, so after unbind they skip redrawing.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;

public class EventTimelineUserFragment_ViewBinding implements Unbinder {
  private EventTimelineUserFragment target;

  @UiThread
  public EventTimelineUserFragment_ViewBinding(EventTimelineUserFragment target, View source) {
    this.target = target;

    target.m_localUserTabPicture = Utils.findRequiredViewAsType(source, R.id.user_picture, "field 'm_localUserTabPicture'", CircularImageView.class);
    target.m_localUserNameTextView = Utils.findRequiredViewAsType(source, R.id.user_name_text, "field 'm_localUserNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTimelineUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_localUserTabPicture = null;
    target.m_localUserNameTextView = null;
  }
}
