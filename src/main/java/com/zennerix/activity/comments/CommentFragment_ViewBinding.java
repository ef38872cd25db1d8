/*
 * Connects a CommentFragment to its layout. The constructor looks up the swipe-refresh layout, the
 * comment list, the comment text box, the no-results label and the post button in source, stores
 * each in the fragment's fields, and sends post-button clicks to onClickPost. unbind undoes this
 * by nulling those fields and removing the click listener, and it may run only once per binding.
 */
package com.zennerix.activity.comments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class CommentFragment_ViewBinding implements Unbinder {
  private CommentFragment target;

  /**
   * Kept apart from the fragment's m_postButton field so that unbind can still remove the listener
   * after that field has been nulled.
   */
  private View m_postButtonView;

  /**
   * Each lookup throws if the id is missing from source or the view has a different type, so the
   * layout must contain all five views.
   */
  public CommentFragment_ViewBinding(final CommentFragment target, View source) {
    this.target = target;

    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_commentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments, "field 'm_commentsRecyclerView'", PPRecyclerView.class);
    target.m_commentEditText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'm_commentEditText'", EditText.class);
    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.post, "field 'm_postButton' and method 'onClickPost'");
    target.m_postButton = Utils.castView(view, R.id.post, "field 'm_postButton'", Button.class);
    m_postButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPost(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CommentFragment target = this.target;
    // target doubles as the bound flag, so a second unbind call throws instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_commentsRecyclerView = null;
    target.m_commentEditText = null;
    target.m_noResultsTextView = null;
    target.m_postButton = null;

    m_postButtonView.setOnClickListener(null);
    m_postButtonView = null;
  }
}
