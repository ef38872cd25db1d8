/*
 * Supplies a fragment whose only customization is the layout resource it reports to its PPFragment
 * base through getLayoutId.
 */
package com.zennerix.activity.home;

import com.zennerix.PPFragment;
import com.zennerix.R;

public class BlankFragment extends PPFragment {
    public BlankFragment() {}

    public static BlankFragment newInstance() {
        return new BlankFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blank_layout;
    }

}
