/*
 * Looks up the shared views of a select-users page in the inflated source view, writes them into
 * the page's fields and wires the clear button's click to onClearButtonClicked; unbind clears them
 * again and may run only once.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

/**
 * Binds the search field, search icon, message field and clear button that every select-users
 * page has; the page bindings extend this one.
 */
public class StoryCollaboratorSelectUsersBaseSubFragment_ViewBinding implements Unbinder {
  private StoryCollaboratorSelectUsersBaseSubFragment target;

  private View clearSearchIconView;

  @UiThread
  public StoryCollaboratorSelectUsersBaseSubFragment_ViewBinding(final StoryCollaboratorSelectUsersBaseSubFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description when the id is missing; the AsType form
    // also throws when the view is of another class.
    target.m_search = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'm_search'", EditText.class);
    target.m_searchIcon = Utils.findRequiredView(source, R.id.search_icon, "field 'm_searchIcon'");
    target.m_messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'm_messageText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_search_icon, "field 'm_clearButton' and method 'onClearButtonClicked'");
    target.m_clearButton = Utils.castView(view, R.id.clear_search_icon, "field 'm_clearButton'", ImageButton.class);
    // Kept so unbind can remove the click listener after the page's field is cleared.
    clearSearchIconView = view;
    // The debouncing listener ignores repeat clicks that arrive before the main thread has handled
    // the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonClicked();
      }
    });
  }

  /**
   * Subclass bindings must call super so that these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    StoryCollaboratorSelectUsersBaseSubFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_search = null;
    target.m_searchIcon = null;
    target.m_messageText = null;
    target.m_clearButton = null;

    clearSearchIconView.setOnClickListener(null);
    clearSearchIconView = null;
  }
}
