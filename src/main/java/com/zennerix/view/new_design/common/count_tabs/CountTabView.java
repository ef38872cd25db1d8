/*
 * Shows one tab with a text label and a count label, using the singular text when the count is
 * exactly 1 and the multiple text otherwise. The constructor taking an index and a listener
 * inflates the tab layout and binds both labels, and the setters dereference those labels, so they
 * need a view built that way. Selection fades both labels between the colors stored by setTabColor
 * and, once setTabTypeface has run, swaps the label's typeface. Clicks on the capture view are
 * passed to the listener along with this tab.
 */
package com.zennerix.view.new_design.common.count_tabs;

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
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabView;
import com.zennerix.view.typefaced.TypefaceManager;

public class CountTabView extends RelativeLayout
{
	private static final String TAG = HeaderTabView.class.getSimpleName();

	@BindView(R.id.tab_label) TextView m_tabLabel;
	@BindView(R.id.tab_count_label) TextView m_tabCountLabel;
	private CountTabListener m_listener;
	
	private int m_tabIndex;
	private int m_tabCount;
	private String m_tabMultipleText;
	private String m_tabSingularText;
	private boolean m_typefaceChangeOnSelected;
	private String m_normalTextTypeface;
	private String m_selectedTextTypeface;
	private int m_normalTextColor;
	private int m_selectedTextColor;
	private boolean m_selected;

	public CountTabView(Context context, final int index, final CountTabListener listener)
	{
		this(context);
		// Runs after the chained constructors have set up the base view, so the inflated children
		// attach to this view before binding; index and listener are kept for getIndex and click
		// callbacks.
		init(context, index, listener);
	}

	public CountTabView(Context context)
	{
		this(context, null);
	}

	public CountTabView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CountTabView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void init(final Context context, final int index, final CountTabListener listener)
	{
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.count_tabs_layout_tab_view, this, true);
		ButterKnife.bind(this);

		m_listener = listener;
		m_tabIndex = index;
		m_tabLabel.setText("");
		m_tabCountLabel.setText("");
	}

	private void updateTabLabel()
	{
		// Only a count of exactly 1 picks the singular text; counts such as 0, 5 or -1 show the
		// multiple text.
		m_tabLabel.setText(m_tabCount == 1 ? m_tabSingularText : m_tabMultipleText);
	}

	public void setTabText(final String multipleText, final String singularText)
	{
		m_tabMultipleText = multipleText;
		m_tabSingularText = singularText;
		updateTabLabel();
	}

	public void setTabCountLongFormat(final int count)
	{
		m_tabCount = count;
		// Both count setters store the count before refreshing the label so updateTabLabel sees
		// the new value; they differ only in the flag passed to PPTextUtils.stringFromCount.
		m_tabCountLabel.setText(PPTextUtils.stringFromCount(count, true));
		updateTabLabel();
	}

	public void setTabCount(final int count)
	{
		m_tabCount = count;
		m_tabCountLabel.setText(PPTextUtils.stringFromCount(count, false));
		updateTabLabel();
	}

	public String getTabText()
	{
		// Returns the multiple text whatever the current count is.
		return m_tabMultipleText;
	}

	public int getTabCount()
	{
		return m_tabCount;
	}

	public void setTabTypeface(final String normalTypeface, final String selectedTypeface)
	{
		// Turns on typeface switching for later setSelected calls; only the main label's typeface
		// changes, never the count label's.
		m_typefaceChangeOnSelected = true;
		m_normalTextTypeface = normalTypeface;
		m_selectedTextTypeface = selectedTypeface;
		updateTypefaceForSelected();
	}

	public void setTabColor(final int normalTextColor, final int selectedTextColor)
	{
		m_normalTextColor = normalTextColor;
		m_selectedTextColor = selectedTextColor;
		// Applies the colors at once for the current state; setSelected later animates between
		// these stored values, so colors left unset fade to and from 0.
		if(m_selected)
		{
			m_tabLabel.setTextColor(selectedTextColor);
			m_tabCountLabel.setTextColor(m_selectedTextColor);
		}
		else
		{
			m_tabLabel.setTextColor(normalTextColor);
			m_tabCountLabel.setTextColor(m_normalTextColor);
		}
	}

	private void updateTypefaceForSelected()
	{
		if(m_selected)
		{
			m_tabLabel.setTypeface(TypefaceManager.get().getTypeface(m_selectedTextTypeface));
		}
		else
		{
			m_tabLabel.setTypeface(TypefaceManager.get().getTypeface(m_normalTextTypeface));
		}
	}

	@Override
	public void setSelected(final boolean selected)
	{
		// Runs only on a real change, so repeating the current state starts no animation.
		if(m_selected != selected)
		{
			m_selected = selected;

			int fromColor = selected ? m_normalTextColor : m_selectedTextColor;
			int toColor = selected ? m_selectedTextColor : m_normalTextColor;

			ObjectAnimator fadeAnim = ObjectAnimator.ofInt(m_tabLabel, "textColor", fromColor, toColor);
			// ArgbEvaluator blends each color channel separately, where plain int interpolation
			// would pass through unrelated colors; selecting fades normal to selected over 200 ms,
			// and deselecting does the reverse.
			fadeAnim.setEvaluator(new ArgbEvaluator());
			fadeAnim.setDuration(200);
			fadeAnim.start();

			ObjectAnimator fadeAnim2 = ObjectAnimator.ofInt(m_tabCountLabel, "textColor", fromColor, toColor);
			fadeAnim2.setEvaluator(new ArgbEvaluator());
			fadeAnim2.setDuration(200);
			fadeAnim2.start();

			if(m_typefaceChangeOnSelected)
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
	public void onTabClicked(final View view)
	{
		if(m_listener != null)
		{
			m_listener.onTabClicked(this);
		}
	}

	public interface CountTabListener
	{
		public void onTabClicked(final CountTabView tabView);
	}
}
