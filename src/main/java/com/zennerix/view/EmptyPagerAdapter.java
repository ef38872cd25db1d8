package com.zennerix.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter without pages, a placeholder until the real adapter's data is there.
 */
public class EmptyPagerAdapter extends FragmentStatePagerAdapter {

    public EmptyPagerAdapter(final FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(final int position) {
        throw new IndexOutOfBoundsException("EmptyPagerAdapter has no pages");
    }

    @Override
    public int getCount() {
        return 0;
    }
}
