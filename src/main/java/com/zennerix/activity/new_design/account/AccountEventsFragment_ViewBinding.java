/*
 * Binds AccountEventsFragment's recycler view and sort spinner fields to the views with matching
 * ids in a root view, and clears them again on unbind. Each lookup fails if the view is missing or
 * has the wrong type, and unbind works only once: a second call throws IllegalStateException.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class AccountEventsFragment_ViewBinding implements Unbinder
{
    private AccountEventsFragment target;

    public AccountEventsFragment_ViewBinding(AccountEventsFragment target, View source)
    {
        this.target = target;

        target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
        target.m_sortSpinner = Utils.findRequiredViewAsType(source, R.id.sort_spinner, "field 'm_sortSpinner'", Spinner.class);
    }

    @Override
    public void unbind()
    {
        AccountEventsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_recyclerView = null;
        target.m_sortSpinner = null;
    }
}
