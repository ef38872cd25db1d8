package com.zennerix.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager over a changing subset of page types 0..getPageTypeCount()-1, always in type order.
 * Each type's fragment is made once by makeFragment and kept, so a page that is removed and added
 * again comes back with the same fragment.
 */
public abstract class DynamicFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final Context m_context;
    private final List<Integer> m_pageTypes = new ArrayList<>();
    private final SparseArray<Fragment> m_fragments = new SparseArray<>();
    private final Map<Object, Integer> m_fragmentPageTypes = new IdentityHashMap<>();

    public DynamicFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        m_context = context;
    }

    public abstract Fragment makeFragment(int pageType);

    public abstract int getPageTypeCount();

    public abstract String getPageTypeTitle(int pageType);

    public void addAllPageTypes() {
        m_pageTypes.clear();
        for (int pageType = 0; pageType < getPageTypeCount(); pageType++)
            m_pageTypes.add(pageType);
    }

    /** Adds the type at its place in type order; a type already shown is not added again. */
    public void addPageType(int pageType) {
        if (m_pageTypes.contains(pageType))
            return;
        int page = 0;
        while (page < m_pageTypes.size() && m_pageTypes.get(page) < pageType)
            page++;
        m_pageTypes.add(page, pageType);
    }

    public void removePage(int page) {
        m_pageTypes.remove(page);
    }

    /** The page showing the type, or -1. */
    public int getPageTypePage(int pageType) {
        return m_pageTypes.indexOf(pageType);
    }

    @Override
    public int getCount() {
        return m_pageTypes.size();
    }

    @Override
    public Fragment getItem(int page) {
        int pageType = m_pageTypes.get(page);
        Fragment fragment = m_fragments.get(pageType);
        if (fragment == null) {
            fragment = makeFragment(pageType);
            m_fragments.put(pageType, fragment);
        }
        return fragment;
    }

    @Override
    public long getItemId(int page) {
        return m_pageTypes.get(page);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        Object fragment = super.instantiateItem(container, page);
        m_fragmentPageTypes.put(fragment, m_pageTypes.get(page));
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        Integer pageType = m_fragmentPageTypes.get(object);
        int page = pageType != null ? m_pageTypes.indexOf(pageType) : -1;
        return page >= 0 ? page : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int page) {
        return getPageTypeTitle(m_pageTypes.get(page));
    }
}
