/*
 * Binds the fragment's search clear button, search field, recycler view and progress bar from the
 * inflated view by id, and fails at once if a required view is missing or of the wrong type. The
 * clear button also gets a debouncing click listener that calls onClearSearchClicked. unbind
 * reverses this by nulling the four fields and the click listener, and it throws if it is called a
 * second time.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class InviteesFragment_ViewBinding implements Unbinder {
  private InviteesFragment target;

  /**
   * Kept so unbind can remove the click listener set on the clear button.
   */
  private View view7f0904a0;

  public InviteesFragment_ViewBinding(final InviteesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_clear_icon, "field 'm_searchClearButton' and method 'onClearSearchClicked'");
    target.m_searchClearButton = Utils.castView(view, R.id.search_clear_icon, "field 'm_searchClearButton'", ImageButton.class);
    view7f0904a0 = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so rapid taps clear the search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClicked(p0);
      }
    });
    target.m_searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'm_searchEditText'", EditText.class);
    target.m_inviteesRecyclerView = Utils.findRequiredViewAsType(source, R.id.invitees_recycler_view, "field 'm_inviteesRecyclerView'", PPRecyclerView.class);
    target.m_loadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'm_loadingIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    InviteesFragment target = this.target;
    // target is nulled on the first unbind, so this check makes a second call throw instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_searchClearButton = null;
    target.m_searchEditText = null;
    target.m_inviteesRecyclerView = null;
    target.m_loadingIndicator = null;

    view7f0904a0.setOnClickListener(null);
    view7f0904a0 = null;
  }
}
