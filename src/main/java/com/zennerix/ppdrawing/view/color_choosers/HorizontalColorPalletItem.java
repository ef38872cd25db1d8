/*
 * Wraps one pallet swatch. It inflates the item layout, hands the ColorPalletItem to the
 * SinglePalletColorView inside, and turns clicks on a separate click-capture frame into a listener
 * call carrying the index it was built with. select and deselect pass straight to the swatch view.
 */
package com.zennerix.ppdrawing.view.color_choosers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.R;

public class HorizontalColorPalletItem extends RelativeLayout
{
    private HorizontalColorPalletItemListener m_listener;

    private SinglePalletColorView m_colorPalletView;
    private FrameLayout m_clickCaptureView;

    private int m_index;

    /**
     * Only the (context, item, index) constructor runs init; items made with the other
     * constructors have no views looked up, so select, deselect and clicks need that constructor.
     */
    public HorizontalColorPalletItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalColorPalletItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HorizontalColorPalletItem(Context context)
    {
        super(context);
    }


    public HorizontalColorPalletItem(Context context, final ColorPalletItem colorItem, final int index)
    {
        super(context);

        init(context, colorItem, index);
    }

    private void init(final Context context, final ColorPalletItem colorItem, final int index)
    {
        LayoutInflater.from(context).inflate(R.layout.color_pallet_item, this, true);
        ButterKnife.bind(this);

        // Fixed at construction and sent back on each click so the parent can map it to its color
        // table.
        m_index = index;

        m_colorPalletView = (SinglePalletColorView) findViewById(R.id.pallet_color_view);
        m_colorPalletView.setColorItem(colorItem);

        m_clickCaptureView = (FrameLayout) findViewById(R.id.pallet_color_click_capture_view);
        // Clicks are taken from the capture frame, not from the swatch view itself.
        m_clickCaptureView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onColorItemClicked(v);
            }
        });
    }

    public void setListener(final HorizontalColorPalletItemListener listener)
    {
        m_listener = listener;
    }

    public void deselect()
    {
        m_colorPalletView.deselect();
    }

    public void select()
    {
        m_colorPalletView.select();
    }

    private void onColorItemClicked(View view)
    {
        if(m_listener != null)
        {
            // Without a listener a click does nothing.
            m_listener.onColorItemClicked(this, m_index);
        }
    }

    // == Internal Classes and Interfaces ==

    public interface HorizontalColorPalletItemListener
    {
        void onColorItemClicked(final HorizontalColorPalletItem selectedItem, final int index);
    }
}
