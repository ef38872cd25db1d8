/*
 * Connects the row view holder's email text field and its click handler to views in the row
 * layout. The constructor finds both views by id, failing if either is missing. It routes clicks
 * on the click-capture view to onUserEmailClicked through a debouncing listener. unbind clears the
 * field and that listener, and throws if called twice.
 */
package com.zennerix.view.authentication;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class BioAuthDialogRowViewHolder_ViewBinding implements Unbinder {
    private BioAuthDialogRowViewHolder target;

    private View m_userEmailRowView;

    public BioAuthDialogRowViewHolder_ViewBinding(final BioAuthDialogRowViewHolder target, View source) {
        this.target = target;

        target.m_nameTextView = Utils.findRequiredViewAsType(source, R.id.bio_account_email_text_view, "field 'm_nameTextView'", TextView.class);
        // Only the click handler uses this view, so no field of the holder is set from it.
        View view = Utils.findRequiredView(source, R.id.user_email_row_click_capture_view, "method 'onUserEmailClicked'");
        m_userEmailRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.onUserEmailClicked(view); }
        });
    }

    @Override
    public void unbind() {
        BioAuthDialogRowViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_nameTextView = null;

        m_userEmailRowView.setOnClickListener(null);
        m_userEmailRowView = null;
    }
}
