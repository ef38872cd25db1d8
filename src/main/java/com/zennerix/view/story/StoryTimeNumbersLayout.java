/*
 * Offers nine tappable numbers, one to nine seconds, for how long a story page is shown, and marks
 * one as selected by enlarging and selecting its text. init binds the views, packs them into two
 * arrays where index i holds number i + 1, and selects three by default. A tap changes only this
 * layout's selection; a long press also tells the listener to apply the value to every page.
 * setSelectedTime lets the caller show a stored value, and getSelectedSecondsValue reads the
 * current one back.
 */
package com.zennerix.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zennerix.R;

/**
 * The layout of the choices of time (seconds, really) for viewing a page in a story.
 */

public class StoryTimeNumbersLayout extends RelativeLayout {
  private static final String TAG = StoryTimeNumbersLayout.class.getSimpleName();

  /**
   * Size of both arrays; the bounds check in selectNumber hard-codes the same 9.
   */
  private static final int NUMBER_COUNT = 9;
  private static final int DEFAULT_SELECTED_NUMBER = 3;

  @BindView(R.id.number_one_layout)
  RelativeLayout m_numberOneLayout;
  @BindView(R.id.number_two_layout)
  RelativeLayout m_numberTwoLayout;
  @BindView(R.id.number_three_layout)
  RelativeLayout m_numberThreeLayout;
  @BindView(R.id.number_four_layout)
  RelativeLayout m_numberFourLayout;
  @BindView(R.id.number_five_layout)
  RelativeLayout m_numberFiveLayout;
  @BindView(R.id.number_six_layout)
  RelativeLayout m_numberSixLayout;
  @BindView(R.id.number_seven_layout)
  RelativeLayout m_numberSevenLayout;
  @BindView(R.id.number_eight_layout)
  RelativeLayout m_numberEightLayout;
  @BindView(R.id.number_nine_layout)
  RelativeLayout m_numberNineLayout;

  /**
   * Container layouts in number order; index i is number i + 1, as in m_numberTextViews.
   */
  private RelativeLayout[] m_numberLayouts;

  @BindView(R.id.number_one_text)
  TextView m_numberOneText;
  @BindView(R.id.number_two_text)
  TextView m_numberTwoText;
  @BindView(R.id.number_three_text)
  TextView m_numberThreeText;
  @BindView(R.id.number_four_text)
  TextView m_numberFourText;
  @BindView(R.id.number_five_text)
  TextView m_numberFiveText;
  @BindView(R.id.number_six_text)
  TextView m_numberSixText;
  @BindView(R.id.number_seven_text)
  TextView m_numberSevenText;
  @BindView(R.id.number_eight_text)
  TextView m_numberEightText;
  @BindView(R.id.number_nine_text)
  TextView m_numberNineText;

  private TextView[] m_numberTextViews;

  /**
   * Number shown as selected, 1 to 9; it stays 0 only until init's default selection runs.
   */
  private int m_currentlySelectedNumber;

  /**
   * Optional; when null, long presses still select locally but nobody is told.
   */
  StoryTimeNumbersListener m_listener;


  public StoryTimeNumbersLayout(Context context) {
    this(context, null);
  }

  public StoryTimeNumbersLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StoryTimeNumbersLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(final Context context) {
    LayoutInflater.from(context).inflate(R.layout.story_second_chooser_layout, this, true);
    // Binding must happen before the arrays are filled, or they would hold nulls.
    ButterKnife.bind(this);

    m_numberTextViews = new TextView[NUMBER_COUNT];
    m_numberTextViews[0] = m_numberOneText;
    m_numberTextViews[1] = m_numberTwoText;
    m_numberTextViews[2] = m_numberThreeText;
    m_numberTextViews[3] = m_numberFourText;
    m_numberTextViews[4] = m_numberFiveText;
    m_numberTextViews[5] = m_numberSixText;
    m_numberTextViews[6] = m_numberSevenText;
    m_numberTextViews[7] = m_numberEightText;
    m_numberTextViews[8] = m_numberNineText;

    m_numberLayouts = new RelativeLayout[NUMBER_COUNT];
    m_numberLayouts[0] = m_numberOneLayout;
    m_numberLayouts[1] = m_numberTwoLayout;
    m_numberLayouts[2] = m_numberThreeLayout;
    m_numberLayouts[3] = m_numberFourLayout;
    m_numberLayouts[4] = m_numberFiveLayout;
    m_numberLayouts[5] = m_numberSixLayout;
    m_numberLayouts[6] = m_numberSevenLayout;
    m_numberLayouts[7] = m_numberEightLayout;
    m_numberLayouts[8] = m_numberNineLayout;

    // With the selection still 0, selectNumber skips the reset of a previous number and just
    // enlarges three.
    selectNumber(DEFAULT_SELECTED_NUMBER);
  }

  public void setListener(final StoryTimeNumbersListener listener) {
    m_listener = listener;
  }

  public void animateNumbersIn() {
    for (int i = 0; i < NUMBER_COUNT; i++) {
      final int fIndex = i;
      Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
      // Staggers the fade-ins by 30 ms per position: number one starts at once, number nine after
      // 240 ms.
      animation.setStartOffset(i * 30);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Pins the container fully opaque once its fade-in ends, whatever alpha it had before.
          m_numberLayouts[fIndex].setAlpha(1);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      // Made visible before the animation starts so the fade-in is drawn.
      m_numberLayouts[i].setVisibility(View.VISIBLE);
      m_numberLayouts[i].startAnimation(animation);
    }
  }

  public double getSelectedSecondsValue() {
    // The int selection is widened to double, so only whole seconds 1 to 9 come out.
    return m_currentlySelectedNumber;
  }

  /**
   * Select a number for this page.
   * @param number Number to select, where 1-9 are allowed values.
   */
  private void selectNumber(final int number) {

    // Skips the reset while nothing is selected yet (0); otherwise returns the old number's text
    // to normal size and the unselected state.
    if (m_currentlySelectedNumber > 0 && m_currentlySelectedNumber <= 9) {
      m_numberTextViews[m_currentlySelectedNumber - 1].setScaleX(1.0f);
      m_numberTextViews[m_currentlySelectedNumber - 1].setScaleY(1.0f);
      m_numberTextViews[m_currentlySelectedNumber - 1].setSelected(false);
    }

    m_currentlySelectedNumber = number;
    // Enlarges the new number's text by half and marks it selected; for example, number 5 affects
    // m_numberTextViews[4]. A number outside 1 to 9 indexes past the array and throws.
    m_numberTextViews[number - 1].setScaleX(1.5f);
    m_numberTextViews[m_currentlySelectedNumber - 1].setScaleY(1.5f);
    m_numberTextViews[m_currentlySelectedNumber - 1].setSelected(true);
  }

  /**
   * Selects this number and notifies the listener to apply this number to all pages.
   * @param number Number to select, where 1-9 are allowed values.
   */
  private void selectNumberForAll(final int number) {
    // Selects locally first, so the layout already shows the number when the listener applies it
    // to all pages.
    selectNumber(number);
    if (m_listener != null)
      m_listener.onItemSecondsSelectedForAll(number);
  }

  /**
   * Manually set the seconds, which can affect the selected number.
   * @param selectedTime Numeric value of the time in seconds for viewing.
   */
  public void setSelectedTime(final double selectedTime) {
    // Rounds to the nearest whole second, so 4.5 becomes 5 and 4.4 becomes 4; the result must fall
    // in 1 to 9.
    selectNumber((int) Math.round(selectedTime));
  }

  /**
   * A plain tap changes only this page's choice and does not notify the listener.
   */
  @OnClick(R.id.number_one_layout)
  public void onNumberOneClick(View view) {
    selectNumber(1);
  }

  /**
   * Returning true consumes the long press, so Android does not also deliver a click for it.
   */
  @OnLongClick(R.id.number_one_layout)
  public boolean onNumberOneLongClicked(View view) {
    selectNumberForAll(1);
    return true;
  }

  /**
   * Each later pair repeats the same pattern with its own number: a tap selects, and a long press
   * selects for all.
   */
  @OnClick(R.id.number_two_layout)
  public void onNumberTwoClick(View view) {
    selectNumber(2);
  }

  @OnLongClick(R.id.number_two_layout)
  public boolean onNumberTwoLongClicked(View view) {
    selectNumberForAll(2);
    return true;
  }

  @OnClick(R.id.number_three_layout)
  public void onNumberThreeClick(View view) {
    selectNumber(3);
  }

  @OnLongClick(R.id.number_three_layout)
  public boolean onNumberThreeLongClicked(View view) {
    selectNumberForAll(3);
    return true;
  }

  @OnClick(R.id.number_four_layout)
  public void onNumberFourClick(View view) {
    selectNumber(4);
  }

  @OnLongClick(R.id.number_four_layout)
  public boolean onNumberFourLongClicked(View view) {
    selectNumberForAll(4);
    return true;
  }

  @OnClick(R.id.number_five_layout)
  public void onNumberFiveClick(View view) {
    selectNumber(5);
  }

  @OnLongClick(R.id.number_five_layout)
  public boolean onNumberFiveLongClicked(View view) {
    selectNumberForAll(5);
    return true;
  }

  @OnClick(R.id.number_six_layout)
  public void onNumberSixClick(View view) {
    selectNumber(6);
  }

  @OnLongClick(R.id.number_six_layout)
  public boolean onNumberSixLongClicked(View view) {
    selectNumberForAll(6);
    return true;
  }

  @OnClick(R.id.number_seven_layout)
  public void onNumberSevenClick(View view) {
    selectNumber(7);
  }

  @OnLongClick(R.id.number_seven_layout)
  public boolean onNumberSevenLongClicked(View view) {
    selectNumberForAll(7);
    return true;
  }

  @OnClick(R.id.number_eight_layout)
  public void onNumberEightClick(View view) {
    selectNumber(8);
  }

  @OnLongClick(R.id.number_eight_layout)
  public boolean onNumberEightLongClicked(View view) {
    selectNumberForAll(8);
    return true;
  }

  @OnClick(R.id.number_nine_layout)
  public void onNumberNineClick(View view) {
    selectNumber(9);
  }

  @OnLongClick(R.id.number_nine_layout)
  public boolean onNumberNineLongClicked(View view) {
    selectNumberForAll(9);
    return true;
  }

  /**
   * Implemented by whoever should spread a chosen value to all story pages; it is called only from
   * long presses.
   */
  public interface StoryTimeNumbersListener {
    void onItemSecondsSelectedForAll(int value);
  }
}
