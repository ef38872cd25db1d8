/*
 * Binds the spinner divider of an AccountPhotosFragment on top of its parent's bindings and clears
 * it on unbind. A second unbind throws, because the target reference has already been dropped.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment_ViewBinding;

public class AccountPhotosFragment_ViewBinding extends PhotosFragment_ViewBinding
{
    private AccountPhotosFragment target;

    public AccountPhotosFragment_ViewBinding (AccountPhotosFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // findRequiredView fails if the layout has no spinner_bottom_divider view.
        target.m_spinnerBottomDivider = Utils.findRequiredView(source, R.id.spinner_bottom_divider, "field 'm_spinnerBottomDivider'");
    }

    @Override
    public void unbind() {
        AccountPhotosFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.m_spinnerBottomDivider = null;

        super.unbind();
    }
}
