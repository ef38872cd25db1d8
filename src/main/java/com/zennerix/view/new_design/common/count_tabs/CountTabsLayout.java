/*
 * Lays out a row of CountTabView tabs built from titles read from styled attributes. Each tab gets
 * an equal share of this view's width, and a background view one tab wide slides under the
 * selected tab. Tabs are built once, on the first layout pass with a nonzero size, so a selection
 * made earlier is only recorded, and counts sent before then are dropped. A tab click moves the
 * selection and then reports the index to the Listener.
 */
package com.zennerix.view.new_design.common.count_tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

public class CountTabsLayout extends RelativeLayout implements CountTabView.CountTabListener
{
	private static final String TAG = "CountTabsLayout";

	public interface Listener
	{
		public void onTabChanged(final int index);
	}

	private Listener m_listener;

	@BindView(R.id.count_tabs_linear_layout) LinearLayout m_horizontalLayout;
	@BindView(R.id.selected_back_view) View m_selectBackView;

	private boolean m_customSelectedTypeface;
	private String m_selectedTypeface;
	private String m_normalTypeface;
	private int m_selectedIndex;

	private String[] m_tabTitleMultiples;
	private String[] m_tabTitleSingulars;
	private CountTabView[] m_tabViews;

    private boolean m_layedOut;

	public CountTabsLayout(Context context)
	{
		this(context, null);
	}

	public CountTabsLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CountTabsLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public void setListener(final Listener listener)
	{
		m_listener = listener;
	}

	private void init(final Context context, final AttributeSet attrs, final int defStyle)
	{
		LayoutInflater.from(context).inflate(R.layout.count_tabs_layout, this, true);
		ButterKnife.bind(this);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountTabsLayout, defStyle, 0);
		// Styleable index 0 holds the title array, and indexes 1 and 2 hold the normal and
		// selected typeface names.
		CharSequence[] titles = typedArray.getTextArray(0);

		// Titles come in pairs: singular, then multiple
		if(titles != null && titles.length > 0 && titles.length % 2 == 0)
		{
			m_tabTitleMultiples = new String[titles.length / 2];
			m_tabTitleSingulars = new String[titles.length / 2];
			// For example, {"Post", "Posts", "Like", "Likes"} gives singulars [Post, Like] and
			// multiples [Posts, Likes]; an odd or empty array leaves both arrays null, so no tabs
			// are built.
			for(int i = 0; i < titles.length; i += 2)
			{
				m_tabTitleSingulars[i/2] = titles[i].toString();
				m_tabTitleMultiples[i/2] = titles[i+1].toString();
			}
		}

		// Custom typefaces apply only when both names are given.
		if(typedArray.hasValue(1) &&
				typedArray.hasValue(2))
		{
			m_normalTypeface = typedArray.getString(1);
			m_selectedTypeface = typedArray.getString(2);
			m_customSelectedTypeface = true;
		}

		typedArray.recycle();
	}

	private void generateTabs()
	{
		if(m_tabTitleSingulars != null && m_tabTitleSingulars.length != 0 &&
				m_tabTitleMultiples != null && m_tabTitleMultiples.length != 0 &&
				getWidth() != 0 && getHeight() != 0 && !m_layedOut)
		{
			if(m_tabTitleMultiples.length != m_tabTitleSingulars.length)
			{
				Log.e(TAG, "ERROR: Count tabs singular titles length must be the same as multiple titles length");
				return;
			}
			// Set before building because onLayout calls this on every layout pass, and later
			// passes must skip regeneration.
			m_layedOut = true;

			if(m_horizontalLayout != null && m_horizontalLayout.getChildCount() > 0)
			{
				m_horizontalLayout.removeAllViews();
				m_tabViews = null;
			}

			// Integer division: a 1000 px width with 3 tabs gives 333 px each, leaving 1 px
			// unused.
			int tabWidth = getWidth() / m_tabTitleSingulars.length;
			m_tabViews = new CountTabView[m_tabTitleSingulars.length];
			for(int i = 0; i < m_tabTitleSingulars.length; i++)
			{
				CountTabView tabView = new CountTabView(getContext(), i, this);
				if(m_customSelectedTypeface)
				{
					tabView.setTabTypeface(m_normalTypeface, m_selectedTypeface);
				}
				tabView.setTabColor(ContextCompat.getColor(getContext(), R.color.grey_text), ContextCompat.getColor(getContext(), R.color.dark_text));
				tabView.setTabText(m_tabTitleMultiples[i], m_tabTitleSingulars[i]);
				// Each tab starts at -1, which is not 1, so the label shows the multiple text
				// until setCountForIndex supplies a count.
				tabView.setTabCount(-1);

				if(m_selectedIndex == i)
				{
					// Colors are set above before selecting, so the preselected tab fades from the
					// normal to the selected color.
					tabView.setSelected(true);
				}

				m_tabViews[i] = tabView;

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
				tabView.setLayoutParams(params);

				m_horizontalLayout.addView(tabView);
			}

			RelativeLayout.LayoutParams backParams = ((LayoutParams) m_selectBackView.getLayoutParams());
			backParams.width = tabWidth;
			m_selectBackView.setLayoutParams(backParams);
			// Places the back view under the selected tab; for example, index 2 with 333 px tabs
			// puts it at x = 666.
			m_selectBackView.setX(tabWidth * m_selectedIndex);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		generateTabs();
	}

	public void selectTabAtIndex(final int index)
	{
		if(m_tabViews != null && m_tabViews.length > 0)
		{
			// Once tabs exist, the index must fall within the tab array. The slide target uses the
			// first tab's width, which relies on equal widths, and selecting the current index
			// deselects and reselects it, replaying the fade.
			m_tabViews[m_selectedIndex].setSelected(false);
			m_tabViews[index].setSelected(true);

			m_selectBackView.animate().x(m_tabViews[0].getWidth() * index).setDuration(200).start();
		}
		// Recorded even before tabs exist, so generateTabs can preselect it.
		m_selectedIndex = index;
	}

	public void selectCountTab(final CountTabView tabView)
	{
		if(m_selectedIndex != tabView.getIndex())
		{
			selectTabAtIndex(tabView.getIndex());
		}
	}

	public void setCountForIndex(final int index, final int count, final boolean longFormat)
	{
		// Ignored until the tabs are built, or when the index is past the last tab.
		if(m_tabViews != null && m_tabViews.length > index)
		{
			CountTabView tabView = m_tabViews[index];
			if(longFormat)
			{
				tabView.setTabCountLongFormat(count);
			}
			else
			{
				tabView.setTabCount(count);
			}
		}
	}

	/**
	 * Count tab listener
	 */
	@Override
	public void onTabClicked(final CountTabView tabView)
	{
		// The listener is told even when the clicked tab was already selected.
		selectTabAtIndex(tabView.getIndex());
		if(m_listener != null)
		{
			m_listener.onTabChanged(tabView.getIndex());
		}
	}
}
