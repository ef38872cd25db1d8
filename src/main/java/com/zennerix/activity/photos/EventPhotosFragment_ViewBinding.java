/*
 * Binds the event photos fragment's views. The parent binding runs first and binds the inherited
 * fields, then this class looks up the no-results TextView. unbind clears this class's field
 * before handing over to the parent's unbind.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zennerix.R;

public class EventPhotosFragment_ViewBinding extends PhotosFragment_ViewBinding {
  private EventPhotosFragment target;

  public EventPhotosFragment_ViewBinding(EventPhotosFragment target, View source) {
    super(target, source);

    this.target = target;

    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EventPhotosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_noResultsTextView = null;

    super.unbind();
  }
}
