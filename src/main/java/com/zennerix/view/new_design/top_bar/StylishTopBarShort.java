package com.zennerix.view.new_design.top_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import butterknife.ButterKnife;

import com.zennerix.PPActivity;
import com.zennerix.R;

/**
 * Plain variant of the top bar: back button, title, and the done and group buttons, which stay
 * hidden until a screen shows them. The back icon is the hosting activity's.
 */
public class StylishTopBarShort extends StylishTopBarBase {

  public StylishTopBarShort(Context context) {
    this(context, null);
  }

  public StylishTopBarShort(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StylishTopBarShort(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void init(final Context context) {
    LayoutInflater.from(context).inflate(R.layout.stylish_top_bar_short, this, true);
    ButterKnife.bind(this);
    if (context instanceof PPActivity) {
      m_backButton.setImageResource(((PPActivity) context).getActionBarBackButtonResId());
    }
  }
}
