/*
 * Builds a horizontally scrolling row of tappable swatches from a fixed color table, inside an
 * inflated layout holding a scroll view and its inner LinearLayout. Each item reports taps with
 * its index. The pallet selects that item, deselects the previous one, scrolls the chosen item
 * toward the middle, and passes its color to the listener. One index serves COLORS, m_colorItems
 * and the row order, which are built to match.
 */
package com.zennerix.ppdrawing.view.color_choosers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.R;

import java.util.ArrayList;

public class HorizontalColorPallet extends RelativeLayout implements HorizontalColorPalletItem.HorizontalColorPalletItemListener
{
    private static final String TAG = "HorizontalColorPallet";

    /**
     * Order here is the left-to-right order on screen, and each position is the index items report
     * back.
     */
    private static final int COLORS[] = new int[]
    {
            0xffffffff, 0xffffaeb0, 0xffff0000, 0xffff0189,
            0xfffb04fb, 0xffb204fb, 0xff6e05fb, 0xff0000ff,
            0xff007ffc, 0xff00fffc,
            0xff00ffb7, 0xff00ff00, 0xff8cff38, 0xffbcff38, 0xffffff00,
            0xffffcf2b, 0xffff961c, 0xffff520a, 0xffba0003, 0xff8c0002, 0xff000000
    };

    HorizontalScrollView m_colorPalletScrollView;
    LinearLayout m_colorPalletScrollViewLayout;

    ArrayList<HorizontalColorPalletItem> m_colorItems;

    private HorizontalColorPalletListener m_listener;
    /**
     * -1 means nothing is selected, so the first tap never matches and always selects.
     */
    private int m_currentSelectedIndex = -1;

    public HorizontalColorPallet(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public HorizontalColorPallet(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public HorizontalColorPallet(Context context)
    {
        super(context);

        init(context);
    }

    private void init(final Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.horizontal_color_pallet, this, true);
        ButterKnife.bind(this);

        m_colorPalletScrollView = (HorizontalScrollView)findViewById(R.id.color_pallet_list);
        m_colorPalletScrollViewLayout = (LinearLayout) findViewById(R.id.color_pallet_list_layout);

        initializeColorItems();
    }

    public void setListener(final HorizontalColorPalletListener listener)
    {
        m_listener = listener;
    }

    /**
     * One item per color, built with its index and this pallet as listener, added to the list and
     * the row in the same order.
     */
    private void initializeColorItems()
    {
        m_colorItems = new ArrayList<>();

        for(int i = 0; i < COLORS.length; i++)
        {
            ColorPalletItem colorItem = new ColorPalletItem();
            colorItem.color = COLORS[i];
            colorItem.selected = false;
            HorizontalColorPalletItem colorPalletItem = new HorizontalColorPalletItem(getContext(), colorItem, i);
            colorPalletItem.setListener(this);
            m_colorItems.add(colorPalletItem);
            m_colorPalletScrollViewLayout.addView(colorPalletItem);
        }
    }

    /**
     * A tap on the item already selected changes nothing; otherwise only the previous and the new
     * item are touched.
     */
    private void selectColor(final int index)
    {
        int previousIndex = m_currentSelectedIndex;
        if(index == previousIndex)
        {
            return;
        }

        HorizontalColorPalletItem selectedItem = null;

        for(int i = 0; i < COLORS.length; i++)
        {
            HorizontalColorPalletItem colorPalletItem = m_colorItems.get(i);
            if(previousIndex == i)
            {
                colorPalletItem.deselect();
            }
            else if(index == i)
            {
                colorPalletItem.select();
                selectedItem = colorPalletItem;
            }

            m_currentSelectedIndex = index;
        }

        if(selectedItem != null)
        {
            // Scrolls so the item's center sits mid-view, clamped at 0 on the left and at the row
            // width. Example: view width 400, item at X 500 with width 60 gives center 530 and
            // scroll 530 - 200 = 330.
            float halfScreen = (float)m_colorPalletScrollView.getWidth()/2f;
            float centerOfSelectedItem = selectedItem.getX() + (selectedItem.getWidth()/2f);

            float listScrollSpot = Math.min(Math.max(centerOfSelectedItem - halfScreen, 0), m_colorPalletScrollViewLayout.getWidth());

            m_colorPalletScrollView.smoothScrollTo((int)listScrollSpot, 0);
        }
    }

    @Override
    public void onColorItemClicked(HorizontalColorPalletItem colorItem, int index)
    {
        // The listener is called even on a repeat tap, since only the selection step skips
        // repeats.
        selectColor(index);

        if(m_listener != null)
        {
            m_listener.onColorSelected(COLORS[index]);
        }
    }

    // == Internal Classes and Interfaces ==

    public interface HorizontalColorPalletListener
    {
        void onColorSelected(final int selectedColor);
    }
}
