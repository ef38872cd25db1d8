/*
 * Binds a StoryTimeNumbersLayout to its child views and routes touches on them to it. The
 * constructor looks up nine layout and text pairs by resource id and writes them straight into the
 * target's fields. It then finds nine click-capture views and sends each one's tap and long press
 * to the target's matching per-number handler. The capture views are also kept in this object's
 * own fields, because unbind needs them again to detach the listeners. Every lookup is a required
 * one, so construction fails unless all ids exist under the source view. unbind may run only once.
 */
package com.zennerix.view.story;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryTimeNumbersLayout_ViewBinding implements Unbinder {
  /**
   * Holds the bound layout until unbind; null afterwards is the "already cleared" state that
   * unbind checks, so a second unbind throws instead of silently doing nothing.
   */
  private StoryTimeNumbersLayout target;

  /**
   * Capture view for number one, kept only so unbind can remove its click and long-click
   * listeners; the eight fields below play the same role for numbers two to nine.
   */
  private View m_numberOneClickCaptureView;

  private View m_numberTwoClickCaptureView;

  private View m_numberThreeClickCaptureView;

  private View m_numberFourClickCaptureView;

  private View m_numberFiveClickCaptureView;

  private View m_numberSixClickCaptureView;

  private View m_numberSevenClickCaptureView;

  private View m_numberEightClickCaptureView;

  private View m_numberNineClickCaptureView;

  /**
   * Searches the target's own subtree, so the layout's children must already be inflated when this
   * runs.
   */
  public StoryTimeNumbersLayout_ViewBinding(StoryTimeNumbersLayout target) {
    this(target, target);
  }

  /**
   * source is the root whose subtree is searched and may differ from target; all views are
   * resolved and assigned before any listener is installed.
   */
  public StoryTimeNumbersLayout_ViewBinding(final StoryTimeNumbersLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException if the id is missing or the view is
    // not of the requested class; the quoted description only appears in that error message, to
    // name the field that could not be bound.
    target.m_numberOneLayout = Utils.findRequiredViewAsType(source, R.id.number_one_layout, "field 'm_numberOneLayout'", RelativeLayout.class);
    target.m_numberOneText = Utils.findRequiredViewAsType(source, R.id.number_one_text, "field 'm_numberOneText'", TextView.class);
    target.m_numberTwoLayout = Utils.findRequiredViewAsType(source, R.id.number_two_layout, "field 'm_numberTwoLayout'", RelativeLayout.class);
    target.m_numberTwoText = Utils.findRequiredViewAsType(source, R.id.number_two_text, "field 'm_numberTwoText'", TextView.class);
    target.m_numberThreeLayout = Utils.findRequiredViewAsType(source, R.id.number_three_layout, "field 'm_numberThreeLayout'", RelativeLayout.class);
    target.m_numberThreeText = Utils.findRequiredViewAsType(source, R.id.number_three_text, "field 'm_numberThreeText'", TextView.class);
    target.m_numberFourLayout = Utils.findRequiredViewAsType(source, R.id.number_four_layout, "field 'm_numberFourLayout'", RelativeLayout.class);
    target.m_numberFourText = Utils.findRequiredViewAsType(source, R.id.number_four_text, "field 'm_numberFourText'", TextView.class);
    target.m_numberFiveLayout = Utils.findRequiredViewAsType(source, R.id.number_five_layout, "field 'm_numberFiveLayout'", RelativeLayout.class);
    target.m_numberFiveText = Utils.findRequiredViewAsType(source, R.id.number_five_text, "field 'm_numberFiveText'", TextView.class);
    target.m_numberSixLayout = Utils.findRequiredViewAsType(source, R.id.number_six_layout, "field 'm_numberSixLayout'", RelativeLayout.class);
    target.m_numberSixText = Utils.findRequiredViewAsType(source, R.id.number_six_text, "field 'm_numberSixText'", TextView.class);
    target.m_numberSevenLayout = Utils.findRequiredViewAsType(source, R.id.number_seven_layout, "field 'm_numberSevenLayout'", RelativeLayout.class);
    target.m_numberSevenText = Utils.findRequiredViewAsType(source, R.id.number_seven_text, "field 'm_numberSevenText'", TextView.class);
    target.m_numberEightLayout = Utils.findRequiredViewAsType(source, R.id.number_eight_layout, "field 'm_numberEightLayout'", RelativeLayout.class);
    target.m_numberEightText = Utils.findRequiredViewAsType(source, R.id.number_eight_text, "field 'm_numberEightText'", TextView.class);
    target.m_numberNineLayout = Utils.findRequiredViewAsType(source, R.id.number_nine_layout, "field 'm_numberNineLayout'", RelativeLayout.class);
    target.m_numberNineText = Utils.findRequiredViewAsType(source, R.id.number_nine_text, "field 'm_numberNineText'", TextView.class);
    // Reused as a scratch reference for each of the nine capture views in turn; the per-number
    // field keeps the lasting reference.
    View view;
    // The description names both handlers so a missing id reports which methods could not be
    // wired.
    view = Utils.findRequiredView(source, R.id.number_one_click_capture_view, "method 'onNumberOneClick' and method 'onNumberOneLongClicked'");
    m_numberOneClickCaptureView = view;
    // ButterKnife's debouncing listener shares one enabled flag across all its instances and
    // re-enables it by posting to the main thread, so a second tap on any of the nine numbers
    // arriving before that post runs is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberOneClick(p0);
      }
    });
    // The target's boolean is returned unchanged: true consumes the long press so no click follows
    // when the finger lifts, while false lets Android still deliver the normal click afterwards.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberOneLongClicked(p0);
      }
    });
    // Number two is wired exactly like number one, to its own pair of handlers.
    view = Utils.findRequiredView(source, R.id.number_two_click_capture_view, "method 'onNumberTwoClick' and method 'onNumberTwoLongClicked'");
    m_numberTwoClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberTwoClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberTwoLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_three_click_capture_view, "method 'onNumberThreeClick' and method 'onNumberThreeLongClicked'");
    m_numberThreeClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberThreeClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberThreeLongClicked(p0);
      }
    });
    // Numbers four to nine repeat the same three steps: required lookup, debounced click,
    // pass-through long click.
    view = Utils.findRequiredView(source, R.id.number_four_click_capture_view, "method 'onNumberFourClick' and method 'onNumberFourLongClicked'");
    m_numberFourClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberFourClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberFourLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_five_click_capture_view, "method 'onNumberFiveClick' and method 'onNumberFiveLongClicked'");
    m_numberFiveClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberFiveClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberFiveLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_six_click_capture_view, "method 'onNumberSixClick' and method 'onNumberSixLongClicked'");
    m_numberSixClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberSixClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberSixLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_seven_click_capture_view, "method 'onNumberSevenClick' and method 'onNumberSevenLongClicked'");
    m_numberSevenClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberSevenClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberSevenLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.number_eight_click_capture_view, "method 'onNumberEightClick' and method 'onNumberEightLongClicked'");
    m_numberEightClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberEightClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberEightLongClicked(p0);
      }
    });
    // The last capture view; once this returns, all eighteen listeners are live and hold the final
    // target through their anonymous classes.
    view = Utils.findRequiredView(source, R.id.number_nine_click_capture_view, "method 'onNumberNineClick' and method 'onNumberNineLongClicked'");
    m_numberNineClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNumberNineClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onNumberNineLongClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local once so the null check and every clear below act on the same reference.
    StoryTimeNumbersLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later call, even a re-entrant one, hits the exception above.
    this.target = null;

    // After this, code in the layout that touches these view fields gets a NullPointerException,
    // so the layout must not use them past unbind.
    target.m_numberOneLayout = null;
    target.m_numberOneText = null;
    target.m_numberTwoLayout = null;
    target.m_numberTwoText = null;
    target.m_numberThreeLayout = null;
    target.m_numberThreeText = null;
    target.m_numberFourLayout = null;
    target.m_numberFourText = null;
    target.m_numberFiveLayout = null;
    target.m_numberFiveText = null;
    target.m_numberSixLayout = null;
    target.m_numberSixText = null;
    target.m_numberSevenLayout = null;
    target.m_numberSevenText = null;
    target.m_numberEightLayout = null;
    target.m_numberEightText = null;
    target.m_numberNineLayout = null;
    target.m_numberNineText = null;

    // Listeners are removed before the reference is dropped because each anonymous listener
    // captures the target; left attached, taps on a still-visible view would keep calling the
    // layout's handlers after unbind.
    m_numberOneClickCaptureView.setOnClickListener(null);
    m_numberOneClickCaptureView.setOnLongClickListener(null);
    m_numberOneClickCaptureView = null;
    m_numberTwoClickCaptureView.setOnClickListener(null);
    m_numberTwoClickCaptureView.setOnLongClickListener(null);
    m_numberTwoClickCaptureView = null;
    m_numberThreeClickCaptureView.setOnClickListener(null);
    m_numberThreeClickCaptureView.setOnLongClickListener(null);
    m_numberThreeClickCaptureView = null;
    m_numberFourClickCaptureView.setOnClickListener(null);
    m_numberFourClickCaptureView.setOnLongClickListener(null);
    m_numberFourClickCaptureView = null;
    m_numberFiveClickCaptureView.setOnClickListener(null);
    m_numberFiveClickCaptureView.setOnLongClickListener(null);
    m_numberFiveClickCaptureView = null;
    m_numberSixClickCaptureView.setOnClickListener(null);
    m_numberSixClickCaptureView.setOnLongClickListener(null);
    m_numberSixClickCaptureView = null;
    m_numberSevenClickCaptureView.setOnClickListener(null);
    m_numberSevenClickCaptureView.setOnLongClickListener(null);
    m_numberSevenClickCaptureView = null;
    m_numberEightClickCaptureView.setOnClickListener(null);
    m_numberEightClickCaptureView.setOnLongClickListener(null);
    m_numberEightClickCaptureView = null;
    m_numberNineClickCaptureView.setOnClickListener(null);
    m_numberNineClickCaptureView.setOnLongClickListener(null);
    // After the ninth view is cleared this object holds no views or target, so it can be
    // discarded.
    m_numberNineClickCaptureView = null;
  }
}
