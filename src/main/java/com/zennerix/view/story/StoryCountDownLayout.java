/*
 * Shows a three-two-one countdown by switching which of three text views is visible once per
 * second, then reports completion to a listener. startCountDown stamps the start time and shows
 * three; each step schedules the next through ThreadUtil with a one-second delay. So three appears
 * at 0, two at about 1 s, one at about 2 s, and the listener fires at about 3 s. Every scheduled
 * step carries the start stamp and runs only while it still equals m_countdownInitiatedMillis,
 * which is how stopping or restarting cancels steps already queued.
 */
package com.zennerix.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.util.ThreadUtil;

import java.util.Date;

/**
 * This is the layout that shows the countdown from 3, 2, 1.
 */

public class StoryCountDownLayout extends RelativeLayout {
  private static final String TAG = StoryCountDownLayout.class.getSimpleName();

  @BindView(R.id.countdown_three_text) TextView m_countdownThreeText;
  @BindView(R.id.countdown_two_text) TextView m_countdownTwoText;
  @BindView(R.id.countdown_one_text) TextView m_countdownOneText;

  /**
   * Start time of the active countdown, used as a token; it is 0 after stopCountingDown, so no
   * queued step can match it.
   */
  long m_countdownInitiatedMillis;
  private boolean m_countingDown;
  private int m_currentNumber;

  private static final long ONE_SECOND_MILLIS = 1000;

  private StoryCountDownLayoutListener m_listener;


  public StoryCountDownLayout(Context context) {
    this(context, null);
  }

  public StoryCountDownLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StoryCountDownLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(final Context context) {
    // Inflates with this layout as the attached root, then binds, so the three text views exist
    // before any countdown call.
    LayoutInflater.from(context).inflate(R.layout.story_count_down_layout, this, true);
    ButterKnife.bind(this);
  }

  public void setListener(final StoryCountDownLayoutListener listener) {
    m_listener = listener;
  }

  public boolean isCountingDown() {
    return m_countingDown;
  }

  public void stopCountingDown() {
    // Resetting the token makes the pending step's comparison fail, so the countdown halts
    // silently without calling the listener.
    m_countdownInitiatedMillis = 0;
    m_countingDown = false;
  }

  /**
   * Sets the text color of the countdown text.
   * @param countdownColor
   */
  public void setColor(final int countdownColor) {
    m_countdownOneText.setTextColor(countdownColor);
    m_countdownTwoText.setTextColor(countdownColor);
    m_countdownThreeText.setTextColor(countdownColor);
  }

  public void startCountDown() {
    m_countdownInitiatedMillis = new Date().getTime();
    m_countingDown = true;
    m_currentNumber = 3;
    m_countdownThreeText.setVisibility(View.VISIBLE);
    m_countdownTwoText.setVisibility(View.INVISIBLE);
    m_countdownOneText.setVisibility(View.INVISIBLE);

    // Captured copy of the stamp; a later restart overwrites the field, so steps from the earlier
    // run find a mismatch and drop out.
    final long triggeredTime = m_countdownInitiatedMillis;
    ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
      @Override
      public void run() {
        if (triggeredTime == m_countdownInitiatedMillis) {
          showTwo(triggeredTime);
        }
      }
    }, ONE_SECOND_MILLIS);
  }

  private void showTwo(final long triggeredTime) {
    m_countdownThreeText.setVisibility(View.INVISIBLE);
    m_countdownTwoText.setVisibility(View.VISIBLE);
    m_currentNumber = 2;
    ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
      @Override
      public void run() {
        if (triggeredTime == m_countdownInitiatedMillis) {
          showOne(triggeredTime);
        }
      }
    }, ONE_SECOND_MILLIS);
  }

  private void showOne(final long triggeredTime) {
    m_countdownTwoText.setVisibility(View.INVISIBLE);
    m_countdownOneText.setVisibility(View.VISIBLE);
    m_currentNumber = 1;
    ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
      @Override
      public void run() {
        if (triggeredTime == m_countdownInitiatedMillis) {
          // Only the final step clears the flag and hides one, leaving all three texts invisible
          // before the listener is told.
          m_countingDown = false;
          m_countdownOneText.setVisibility(View.INVISIBLE);
          m_currentNumber = 0;
          if (m_listener != null)
            m_listener.onCountdownFinished(StoryCountDownLayout.this);
        }
      }
    }, ONE_SECOND_MILLIS);
  }


  public interface StoryCountDownLayoutListener {
    void onCountdownFinished(final StoryCountDownLayout countDownLayout);
  }
}
