/*
 * A single header tab: a label whose text color and, optionally, typeface switch between a normal
 * and a selected style, plus a click-capture view that reports clicks to a listener. The
 * four-argument constructor inflates the tab layout into this view, binds the label through
 * ButterKnife and stores the title, index and listener. The other constructors only reach the
 * RelativeLayout super constructor. Colors and typefaces are stored by setTabColor and
 * setTabTypeface, and setSelected then fades the label color from one stored color to the other
 * and swaps the typeface.
 */
package com.zennerix.view.new_design.common.header_tabs;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.view.typefaced.TypefaceManager;

public class HeaderTabView extends RelativeLayout
{
    private static final String TAG = "HeaderTabView";

    @BindView(R.id.tab_label)
    TextView m_tabLabel;

    private String m_tabTitle;
    private int m_tabIndex;
    private HeaderTabListener m_listener;
    private int m_normalTextColor;
    private int m_selectedTextColor;
    private boolean m_selected;
    private String m_selectedTextTypeface;
    private String m_normalTextTypeface;
    /**
     * Set only by setTabTypeface; until then, selection changes leave the label's typeface
     * untouched.
     */
    private boolean m_typefaceChangeOnSelected;

    public HeaderTabView(Context context, String tabTitle, int tabIndex, HeaderTabListener listener)
    {
        // for creating an instance of the tab programmatically
        this(context);
        // Inflation and binding happen only here, so m_tabLabel is bound only when a tab is built
        // through this constructor.
        init(context, tabTitle, tabIndex, listener);
    }

    public HeaderTabView(Context context)
    {
        this(context, null);
    }

    public HeaderTabView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HeaderTabView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, String tabTitle, int tabIndex, HeaderTabListener listener)
    {
        // Inflated with attachToRoot true, so the layout's views become children of this tab
        // before ButterKnife.bind looks them up.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context)
                                                                 .inflate(R.layout.header_tabs_layout_tab_view,
                                                                          this,
                                                                          true);
        ButterKnife.bind(this);
        m_tabTitle = tabTitle;
        m_listener = listener;
        m_tabIndex = tabIndex;
        m_tabLabel.setText(tabTitle);
    }

    public void setTabText(String tabText)
    {
        m_tabTitle = tabText;
        m_tabLabel.setText(tabText);
    }

    public String getTabText()
    {
        return m_tabTitle;
    }

    public void setTabTypeface(String normal, String selected)
    {
        m_typefaceChangeOnSelected = true;
        m_normalTextTypeface = normal;
        m_selectedTextTypeface = selected;
        // Applies the matching typeface at once, so a tab that is already selected gets the
        // selected typeface without waiting for a selection change.
        updateTypefaceForSelected();
    }

    public void setTabColor(int color, int selectedColor)
    {
        m_normalTextColor = color;
        m_selectedTextColor = selectedColor;
        // No animation here: the color for the current state is applied directly, so colors can be
        // set before or after selection.
        if (m_selected)
        {
            m_tabLabel.setTextColor(m_selectedTextColor);
        }
        else
        {
            m_tabLabel.setTextColor(m_normalTextColor);
        }
    }

    private void updateTypefaceForSelected()
    {
        if (m_selected)
        {
            m_tabLabel.setTypeface(TypefaceManager.get().getTypeface(m_selectedTextTypeface));
        }
        else
        {
            m_tabLabel.setTypeface(TypefaceManager.get().getTypeface(m_normalTextTypeface));
        }
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Calls with the current value do nothing, so an animation is not restarted by repeated
        // selects.
        if (m_selected != selected)
        {
            m_selected = selected;

            // Selecting fades normal to selected color and deselecting does the reverse;
            // ArgbEvaluator blends each channel over 200 ms, so halfway through the label shows
            // the midpoint of the two colors.
            int colorFrom = (m_selected) ? m_normalTextColor : m_selectedTextColor;
            int colorTo = (m_selected) ? m_selectedTextColor : m_normalTextColor;
            ObjectAnimator colorAnimation = ObjectAnimator.ofInt(m_tabLabel, "textColor", colorFrom, colorTo);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setDuration(200);
            colorAnimation.start();
            if (m_typefaceChangeOnSelected)
            {
                updateTypefaceForSelected();
            }
        }
    }

    public int getIndex()
    {
        return m_tabIndex;
    }

    @OnClick(R.id.tab_click_capture_view)
    public void onTabClicked(View view)
    {
        // Tabs built with the shorter constructors have no listener, so their clicks are dropped.
        if (m_listener != null)
        {
            m_listener.onTabClicked(this);
        }
    }

    /**
     * HeaderTabsLayout implements this and passes itself to each tab it builds.
     */
    public interface HeaderTabListener
    {
        void onTabClicked(HeaderTabView tabView);
    }
}
