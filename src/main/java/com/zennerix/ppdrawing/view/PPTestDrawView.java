/*
 * Inflates the test draw layout into this RelativeLayout, binds ButterKnife, and keeps the
 * DrawCanvasView found in it. All three constructors run the same init, so the view gets the same
 * children whether it is built from code or from XML.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.R;

public class PPTestDrawView extends RelativeLayout {
    /**
     * Package-private; it is set once in init by a cast of whatever the test_draw_canvasm id
     * finds.
     */
    DrawCanvasView m_drawCanvasView;

    //////////////////////////////////////////////////////////////////////
    //////////////////////////  Construction  ////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public PPTestDrawView(final Context context) {
        super(context);
        init(context);
    }

    public PPTestDrawView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPTestDrawView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////  Private Methods  ///////////////////////////
    //////////////////////////////////////////////////////////////////////

    private void init(final Context context) {
        // attachToRoot is true, so the inflated children join this layout directly and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.test_draw_layout, this, true);

        ButterKnife.bind(this);
        m_drawCanvasView = (DrawCanvasView)findViewById(R.id.test_draw_canvasm);
    }
}
