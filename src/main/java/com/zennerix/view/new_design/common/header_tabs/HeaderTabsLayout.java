/*
 * A row of equal-width HeaderTabView tabs with a highlight view that slides beneath the selected
 * one. The constructor inflates the layout, binds its views and reads titles, colors, typefaces
 * and the highlight style from styled attributes. The tabs themselves are built once in onLayout,
 * when the view first has a size. Tab clicks come back through onTabClicked, which moves the
 * selection with selectTabAtIndex and then tells the Listener. m_selectedIndex is kept whether or
 * not the tabs exist yet, so a selection made before layout is applied when they are built.
 */
package com.zennerix.view.new_design.common.header_tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

public class HeaderTabsLayout extends RelativeLayout implements HeaderTabView.HeaderTabListener
{
    private static final String TAG = "HeaderTabsLayout";

    public interface Listener
    {
        void onTabChanged(int tabIndex);
    }

    private String[] m_tabTitles;

    private HeaderTabView[] m_tabViews;
    private Listener m_listener;
    private int m_normalTextColor;
    /**
     * Set on the first successful build; generateTabs returns early on every later layout pass, so
     * tabs are never rebuilt or resized.
     */
    private boolean m_layedOut;
    private int m_selectedIndex;
    private String m_normalTypeface;
    private String m_selectedTypeface;
    private boolean m_customSelectedTypeface;
    /**
     * Tint for the highlight drawable, indexed by tab; tabs past the end of the array keep the
     * previous tint.
     */
    private int[] m_selectUnderlayColors;
    private boolean m_underlineSelectStyle;

    @BindView(R.id.header_tabs_linear_layout) LinearLayout m_horizontalLayout;
    @BindView(R.id.selected_back_view) View m_selectBackView;
    @BindView(R.id.selected_back_draw_view) View m_selectBackDrawView;
    @BindView(R.id.selected_underline_view) View m_selectUnderlineView;

    public HeaderTabsLayout(Context context)
    {
        this(context, null);
    }

    public HeaderTabsLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HeaderTabsLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener)
    {
        m_listener = listener;
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        LayoutInflater.from(context).inflate(R.layout.header_tabs_layout, this, true);
        ButterKnife.bind(this);

        // attribute indices below refer to entries of R.styleable.HeaderTabsLayout
        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.HeaderTabsLayout, defStyle, 0);

        // Index 0 holds the tab titles; without them m_tabTitles stays null and no tabs are ever
        // built.
        CharSequence[] sequenceArray = typedArray.getTextArray(0);
        if (sequenceArray != null && sequenceArray.length > 0)
        {
            m_tabTitles = new String[sequenceArray.length];
            for (int i = 0; i < sequenceArray.length; i++)
            {
                m_tabTitles[i] = sequenceArray[i].toString();
            }
        }

        // Index 3 names an integer-array resource; an empty array leaves the underlay colors
        // unset.
        if (typedArray.hasValue(3))
        {
            int resId = typedArray.getResourceId(3, 0);
            if (resId != 0)
            {
                int[] intArray = getResources().getIntArray(resId);
                if (intArray.length > 0)
                {
                    m_selectUnderlayColors = intArray;
                }
            }
        }

        m_normalTextColor = typedArray.getColor(2,
                                                ContextCompat.getColor(getContext(), R.color.dark_text));

        // The typefaces at indices 1 and 4 are used only when both are given; either one alone is
        // ignored.
        if (typedArray.hasValue(1) &&
                typedArray.hasValue(4))
        {
            m_normalTypeface = typedArray.getString(1);
            m_selectedTypeface = typedArray.getString(4);
            m_customSelectedTypeface = true;
        }

        if (typedArray.hasValue(5))
        {
            m_underlineSelectStyle = typedArray.getBoolean(5,
                                                           false);
        }
        // Underline style shows only the underline view, the other style only the filled backdrop.
        m_selectUnderlineView.setVisibility(m_underlineSelectStyle ? View.VISIBLE : View.INVISIBLE);
        m_selectBackDrawView.setVisibility(m_underlineSelectStyle ? View.INVISIBLE : View.VISIBLE);
        typedArray.recycle();
    }

    private void generateTabs()
    {
        // Needs titles and a nonzero size, since a layout pass can arrive before the view has been
        // measured.
        if (m_tabTitles == null || m_tabTitles.length == 0 || getWidth() == 0 || getHeight() == 0 ||
            m_layedOut)
        {
            return;
        }
        m_layedOut = true;
        if (m_horizontalLayout != null && m_horizontalLayout.getChildCount() > 0)
        {
            m_horizontalLayout.removeAllViews();
            m_tabViews = null;
        }
        // Integer division: a 1000 px wide layout with 3 titles gives 333 px tabs, leaving 1 px
        // unused at the right.
        int tabWidth = getWidth() / m_tabTitles.length;
        m_tabViews = new HeaderTabView[m_tabTitles.length];
        for (int i = 0; i < m_tabTitles.length; i++)
        {
            HeaderTabView tabView = new HeaderTabView(getContext(), m_tabTitles[i], i, this);
            if (m_underlineSelectStyle)
            {
                // In underline style both colors are the same dark text, so selection shows only
                // through the underline and typeface.
                tabView.setTabColor(ContextCompat.getColor(getContext(), R.color.dark_text),
                                    ContextCompat.getColor(getContext(), R.color.dark_text));
            }
            else
            {
                tabView.setTabColor(m_normalTextColor, ContextCompat.getColor(getContext(), R.color.white));
            }
            if (m_customSelectedTypeface)
            {
                tabView.setTabTypeface(m_normalTypeface, m_selectedTypeface);
            }
            // Colors and typeface are set before selecting, so setSelected fades between the real
            // colors and applies the selected typeface.
            if (m_selectedIndex == i)
            {
                tabView.setSelected(true);
            }
            m_tabViews[i] = tabView;
            tabView.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            m_horizontalLayout.addView(tabView);
        }
        // The highlight is sized to one tab and placed at the selected tab's left edge, for
        // example index 2 with 333 px tabs sits at x = 666.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) m_selectBackView.getLayoutParams();
        layoutParams.width = tabWidth;
        m_selectBackView.setLayoutParams(layoutParams);
        m_selectBackView.setX(tabWidth * m_selectedIndex);
        if (m_selectUnderlayColors != null && m_selectUnderlayColors.length > m_selectedIndex)
        {
            // SRC_OVER with an opaque color covers the drawable's own color with this tab's color.
            m_selectBackDrawView.getBackground().setColorFilter(m_selectUnderlayColors[m_selectedIndex], PorterDuff.Mode.SRC_OVER);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        generateTabs();
    }

    public void selectTabAtIndex(int tabIndex)
    {
        // Before the tabs exist only the index is stored below, and generateTabs uses it when it
        // builds them.
        if (m_tabViews != null && m_tabViews.length > 0)
        {
            m_tabViews[m_selectedIndex].setSelected(false);
            m_tabViews[tabIndex].setSelected(true);

            // All tabs share one width, so the first tab's width times the index gives the target
            // x, animated over the same 200 ms as the tab color fade.
            float targetPosition = m_tabViews[0].getWidth() * tabIndex;
            m_selectBackView.animate().x(targetPosition).setDuration(200).start();
            if (m_selectUnderlayColors != null && m_selectUnderlayColors.length > tabIndex)
            {
               m_selectBackDrawView.getBackground().setColorFilter(m_selectUnderlayColors[tabIndex], PorterDuff.Mode.SRC_OVER);
            }
        }
        m_selectedIndex = tabIndex;
    }

    @Override
    public void onTabClicked(HeaderTabView tabView)
    {
        // The listener hears of every click, including one on the tab that is already selected.
        selectTabAtIndex(tabView.getIndex());
        if (m_listener != null)
        {
            m_listener.onTabChanged(tabView.getIndex());
        }
    }
}
