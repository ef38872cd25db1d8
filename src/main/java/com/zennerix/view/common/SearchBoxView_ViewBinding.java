/*
 * Binds the edit text and clear button of a SearchBoxView by id and routes the clear button's
 * click to onClearSearchClicked; unbind undoes both.
 */
package com.zennerix.view.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class SearchBoxView_ViewBinding implements Unbinder {
  private SearchBoxView target;

  private View clearSearchButtonView;

  @UiThread
  public SearchBoxView_ViewBinding(SearchBoxView target) {
    // The view is its own source, since its children are inflated into it.
    this(target, target);
  }

  @UiThread
  public SearchBoxView_ViewBinding(final SearchBoxView target, View source) {
    this.target = target;

    target.m_searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'm_searchEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.search_clear_button, "field 'm_clearSearchButton' and method 'onClearSearchClicked'");
    target.m_clearSearchButton = Utils.castView(view, R.id.search_clear_button, "field 'm_clearSearchButton'", ImageButton.class);
    clearSearchButtonView = view;
    // The debouncing listener drops repeat clicks that come in quick succession before passing one
    // on to the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchBoxView target = this.target;
    // A second unbind throws rather than repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_searchEditText = null;
    target.m_clearSearchButton = null;

    // The saved button reference lets unbind remove the click listener after the target's field
    // has been nulled.
    clearSearchButtonView.setOnClickListener(null);
    clearSearchButtonView = null;
  }
}
