/*
 * A RelativeLayout base for the stylish top bars that holds a title label and back, done and group
 * buttons. Taps on those buttons become calls on one optional Listener, which receives the bar
 * itself. Subclasses supply init(), which the constructor calls to inflate their layout and bind
 * the annotated fields.
 */
package com.zennerix.view.new_design.top_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.R;

public abstract class StylishTopBarBase extends RelativeLayout {
  private static final String TAG = "StylishTopBarBase";

  @BindView(R.id.title_label)
  protected TextView m_titleLabel;
  @BindView(R.id.back_button)
  protected ImageButton m_backButton;
  @BindView(R.id.done_button)
  protected Button m_doneButton;
  @BindView(R.id.group_button)
  protected ImageButton m_groupButton;

  protected View m_backgroundView;

  protected Listener m_listener;

  /**
   * The last title passed to setTitle, kept even when the label is not bound.
   */
  protected String m_title;

  public interface Listener {
    void onBackTapped(final StylishTopBarBase topBar);

    void onDoneTapped(final StylishTopBarBase topBar);

    void onGroupTapped(final StylishTopBarBase topBar);
  }

  public StylishTopBarBase(final Context context) {
    this(context, null);
  }

  public StylishTopBarBase(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StylishTopBarBase(final Context context,
                           final AttributeSet attrs,
                           final int defStyle) {
    super(context, attrs, defStyle);

    // init runs inside the base constructor, before any subclass constructor body or field
    // initializer. Subclass fields set in init must therefore have no initializers, or those
    // initializers would overwrite the bound values.
    init(context);
  }

  protected abstract void init(final Context context);

  public void setListener(final Listener listener) {
    m_listener = listener;
  }

  public void setTitle(final String title) {
    m_title = title;
    // The label is null when no binding is active, for example after unbind clears it; in that
    // case the title is only stored.
    if (m_titleLabel != null) {
      m_titleLabel.setText(title);
    }
  }

  public void setDoneHidden(final boolean hidden) {
    // INVISIBLE keeps the button's space, so hiding it does not shift the other children.
    m_doneButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
  }

  public void setGroupButtonHidden(final boolean hidden) {
    m_groupButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
  }

  public void setGroupButtonEnabled(boolean enabled) {
    m_groupButton.setEnabled(enabled);
    // A disabled group button is also drawn at half opacity.
    m_groupButton.setAlpha(enabled? 1.0f : 0.5f);
  }

  @OnClick(R.id.back_button)
  public void onBackClicked(final View view) {
    // Taps are ignored when no listener is set.
    if (m_listener != null) {
      m_listener.onBackTapped(this);
    }
  }

  @OnClick(R.id.group_button)
  public void onGroupClicked(final View view) {
    if (m_listener != null) {
      m_listener.onGroupTapped(this);
    }
  }

  @OnClick(R.id.done_button)
  public void onDoneClicked(final View view) {
    if (m_listener != null) {
      m_listener.onDoneTapped(this);
    }
  }
}
