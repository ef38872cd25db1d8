/*
 * Connects BioAccountListDialog's annotated fields and click handler to views in its layout, the
 * pairing that ButterKnife.bind(this) in the dialog sets up. The constructor looks up the title,
 * the list and the cancel button by id, failing if any is missing or of the wrong type. It routes
 * cancel clicks to onCancelClicked through a debouncing listener. unbind clears those fields and
 * the click listener and may run only once.
 */
package com.zennerix.view.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class BioAccountListDialog_ViewBinding implements Unbinder {
    private BioAccountListDialog target;

    private View m_cancelButtonView;

    public BioAccountListDialog_ViewBinding(BioAccountListDialog target) {
        // For a dialog the views are searched under its window's decor view, so setContentView
        // must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public BioAccountListDialog_ViewBinding(final BioAccountListDialog target, View source) {
        this.target = target;

        target.m_titleTextView = Utils.findRequiredViewAsType(source, R.id.bio_accounts_title_text_view, "field 'm_titleTextView'", TextView.class);
        target.m_accountsRecyclerView = Utils.findRequiredViewAsType(source, R.id.bio_accounts_list, "field 'm_accountsRecyclerView'", PPRecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.bio_accounts_cancel_button, "field 'm_cancelButton' and method 'onCancelClicked'");
        target.m_cancelButton = Utils.castView(view, R.id.bio_accounts_cancel_button, "field 'm_cancelButton'", Button.class);
        // Kept so unbind can remove the click listener later.
        m_cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.onCancelClicked(view); }
        });
    }

    @Override
    public void unbind() {
        BioAccountListDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_titleTextView = null;
        target.m_accountsRecyclerView = null;
        target.m_cancelButton = null;

        m_cancelButtonView.setOnClickListener(null);
        m_cancelButtonView = null;
    }
}
