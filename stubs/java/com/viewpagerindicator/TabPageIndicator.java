// Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator), served only as a
// pre-AndroidX apklib: a horizontally scrolling strip (child 0) of one text tab per page of a ViewPager;
// a tap on a tab selects its page.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends HorizontalScrollView {
    private final LinearLayout m_tabLayout;
    private ViewPager m_viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        m_tabLayout = new LinearLayout(context);
        addView(m_tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A pager with no adapter gives no tabs here, where ViewPagerIndicator throws
     * IllegalStateException, and each call adds another page listener instead of replacing the
     * previous one.
     */
    public void setViewPager(ViewPager viewPager) {
        m_viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        m_tabLayout.removeAllViews();
        PagerAdapter adapter = m_viewPager != null ? m_viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> m_viewPager.setCurrentItem(page));
            m_tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (count > 0) {
            selectTab(m_viewPager.getCurrentItem());
        }
        requestLayout();
    }

    /**
     * Only marks the tab as selected, whereas the library also scrolls the selected tab into view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < m_tabLayout.getChildCount(); i++) {
            m_tabLayout.getChildAt(i).setSelected(i == position);
        }
    }
}
