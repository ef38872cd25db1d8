/*
 * Wires the three countdown text views of a StoryCountDownLayout to their fields by id and nulls
 * them on unbind.
 */
package com.zennerix.view.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCountDownLayout_ViewBinding implements Unbinder {
  private StoryCountDownLayout target;

  /**
   * Uses the layout itself as the source, since the layout inflates its children into itself.
   */
  public StoryCountDownLayout_ViewBinding(StoryCountDownLayout target) {
    this(target, target);
  }

  public StoryCountDownLayout_ViewBinding(StoryCountDownLayout target, View source) {
    this.target = target;

    // Throws if a view id is missing or the view is not a TextView.
    target.m_countdownThreeText = Utils.findRequiredViewAsType(source, R.id.countdown_three_text, "field 'm_countdownThreeText'", TextView.class);
    target.m_countdownTwoText = Utils.findRequiredViewAsType(source, R.id.countdown_two_text, "field 'm_countdownTwoText'", TextView.class);
    target.m_countdownOneText = Utils.findRequiredViewAsType(source, R.id.countdown_one_text, "field 'm_countdownOneText'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryCountDownLayout target = this.target;
    // Target is nulled before the fields, so a repeated unbind throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_countdownThreeText = null;
    target.m_countdownTwoText = null;
    target.m_countdownOneText = null;
  }
}
