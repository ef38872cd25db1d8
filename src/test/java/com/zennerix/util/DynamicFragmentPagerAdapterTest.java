/*
 * Drives a DynamicFragmentPagerAdapter subclass with three page types inside a real ViewPager
 * under Robolectric. It checks that removing a page type shifts the later types down a page, and
 * that adding the type back puts it at its type-order position rather than at the end. Adding the
 * same type twice gives one page only, and the fragment first made for a type comes back instead
 * of a new one. Each change is followed by notifyDataSetChanged and a main-looper idle so the
 * pager settles before the asserts.
 */
package com.zennerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentPagerAdapterTest {

    private static class ThreePageAdapter extends DynamicFragmentPagerAdapter {
        int made;

        ThreePageAdapter(FragmentActivity activity) {
            super(activity, activity.getSupportFragmentManager());
        }

        @Override
        public Fragment makeFragment(int pageType) {
            // Counts makeFragment calls; the closing assert of 3 shows the re-added type got its
            // earlier fragment back rather than a fourth one.
            made++;
            return new Fragment();
        }

        @Override
        public int getPageTypeCount() {
            return 3;
        }

        @Override
        public String getPageTypeTitle(int pageType) {
            return "type " + pageType;
        }
    }

    @Test
    public void pageTypesAreRemovedAndAddedBackInTypeOrderWithTheirFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        ThreePageAdapter adapter = new ThreePageAdapter(activity);
        adapter.addAllPageTypes();
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getCount());
        Fragment middle = adapter.getItem(1);
        assertSame(middle, adapter.getItem(1));

        // getPageTypePage maps a type to its current page index, and gives -1 once the type is
        // gone.
        adapter.removePage(adapter.getPageTypePage(1));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
        assertEquals(-1, adapter.getPageTypePage(1));
        assertEquals(1, adapter.getPageTypePage(2));
        assertEquals("type 2", adapter.getPageTitle(1));
        // POSITION_NONE tells the ViewPager that the removed type's fragment no longer has a page.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(middle));

        adapter.addPageType(1);
        adapter.addPageType(1);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getPageTypePage(1));
        assertSame(middle, adapter.getItem(1));
        assertEquals(1, adapter.getItemPosition(middle));
        assertEquals(3, adapter.made);
    }
}
