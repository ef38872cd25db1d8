/*
 * Lays out a row of equal-width button tiles separated by fixed gaps, and keeps at most one of
 * them selected. init stores the items and adds a horizontal LinearLayout. The tiles are built
 * only once the view has a non-zero size, from onLayout, because their width is derived from
 * getWidth. Taps come back through onButtonLayoutSelected, which moves the selection and notifies
 * the Listener. Programmatic selection and enabling update tiles if they exist and otherwise
 * record state that is applied when the tiles are built.
 */
package com.zennerix.view.new_design.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennerix.R;
import com.zennerix.model.ui.ButtonLayoutItem;

import java.util.List;

public class ButtonsFlowLayout extends RelativeLayout implements ButtonsFlowButtonLayout.ButtonsFlowButtonLayoutListener {
	private static final String TAG = "ButtonsFlowLayout";

	public interface Listener {
		public void onButtonSelected(final ButtonsFlowLayout flowLayout, final int buttonIndex, final ButtonLayoutItem buttonItem);
	}

	/**
	 * Holds the gap views and tiles in order. It is created once by init.
	 */
	LinearLayout m_horizontalLayout;

	private int m_horizontalGapSpace;
	private boolean m_initialized;
	private boolean m_layedOut;
	private List<ButtonLayoutItem> m_buttonsDetailsItems;
	private ButtonsFlowButtonLayout[] m_layoutButtons;
	private ButtonsFlowLayout.Listener m_listener;

	/**
	 * -1 means nothing is selected, and getButtonForButtonIndex returns null for it, so the first
	 * selection has no old tile to redraw.
	 */
	private int m_selectedIndex = -1;

	//<editor-fold desc="Public Methods">
	public ButtonsFlowLayout(Context context) {
		this(context, null);
	}

	public ButtonsFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ButtonsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the first call has an effect, and no tiles appear unless it is called.
	 */
	public void init(final Context context, final List<ButtonLayoutItem> buttonDetailItems) {
		if (m_initialized) { return; }
		m_initialized = true;

		m_buttonsDetailsItems = buttonDetailItems;

		final LinearLayout linearLayout = new LinearLayout( context );
		linearLayout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		addView( linearLayout);
		linearLayout.setOrientation( LinearLayout.HORIZONTAL );

		m_horizontalLayout = linearLayout;

		// Usually returns early because the view has no size yet; onLayout tries again.
		initializeButtonsFromButtonDetails();
	}

	private void initializeButtonsFromButtonDetails(){
		if (m_buttonsDetailsItems == null || m_buttonsDetailsItems.size() == 0 || getWidth() == 0 || getHeight() == 0) { return; }
		// Tiles are built once only, so later layouts with a new width do not resize them.
		if (m_layedOut) { return; }
		m_layedOut = true;

		if(m_horizontalLayout != null && m_horizontalLayout.getChildCount() > 0 ){
			m_horizontalLayout.removeAllViews();
			m_layoutButtons = null;
		}
		m_horizontalGapSpace = getContext().getResources().getDimensionPixelSize(R.dimen.common_horizontal_button_flow_gaps);
		// Example: 3 items, an 8 px gap and a 300 px width give 16 px of gaps. Each tile is then
		// (300 - 16) / 3 = 94 px, and integer division leaves 2 px unused.
		int totalWidthNeeded = m_horizontalGapSpace * (m_buttonsDetailsItems.size() - 1);
		final int buttonWidth = ((getWidth() - totalWidthNeeded) / m_buttonsDetailsItems.size());
		m_layoutButtons = new ButtonsFlowButtonLayout[m_buttonsDetailsItems.size()];

		int index = 0;
		for(ButtonLayoutItem buttonDetails : m_buttonsDetailsItems){
			// Fills default backgrounds into the shared items before the tile reads them. This
			// changes the caller's list objects.
			if(buttonDetails.buttonDrawableResource == 0){
				buttonDetails.buttonDrawableResource = R.drawable.button_flow_default_background;
			}
			if(buttonDetails.buttonSelectedDrawableResource == 0){
				buttonDetails.buttonSelectedDrawableResource = R.drawable.button_flow_defaul_selected_background;
			}

			final ButtonsFlowButtonLayout buttonFlowLayout = new ButtonsFlowButtonLayout(getContext(), buttonDetails, index, this);
			// Sets the view's selected state on the first tile; m_selectedIndex is not changed.
			if(index == 0){
				buttonFlowLayout.setSelected(true);
			}else if(index < m_buttonsDetailsItems.size()){
				final View fakeView = new View(getContext());
				fakeView.setLayoutParams(new RelativeLayout.LayoutParams(m_horizontalGapSpace, RelativeLayout.LayoutParams.MATCH_PARENT));
				m_horizontalLayout.addView(fakeView);
			}

			m_layoutButtons[index] = buttonFlowLayout;
			// Applies a selection made through selectButtonIndex before the tiles existed.
			if(m_selectedIndex == index){
				buttonFlowLayout.updateUIForSelected(true);
			}

			index++;
			buttonFlowLayout.setLayoutParams(new RelativeLayout.LayoutParams( buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT ));
			m_horizontalLayout.addView(buttonFlowLayout);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Builds the tiles on the first layout pass that has a size.
		initializeButtonsFromButtonDetails();
	}

	public void setListener(ButtonsFlowLayout.Listener listener) {
		m_listener = listener;
	}

	/**
	 * Disabling the selected tile moves the selection to the next index, wrapping to 0. For
	 * example, with 3 items and index 2 selected, disabling 2 selects 0. The next index is taken
	 * whether it is enabled or not, and the Listener is not called.
	 */
	public void setButtonIndexEnabled(final int buttonIndex, final boolean enabled) {
		final ButtonsFlowButtonLayout buttonLayout = getButtonForButtonIndex(buttonIndex);
		if(buttonLayout != null) buttonLayout.setEnabled(enabled);
		if(m_selectedIndex == buttonIndex && !enabled){
			int newSelectedIndex = m_selectedIndex + 1;
			if(m_buttonsDetailsItems != null ) newSelectedIndex = newSelectedIndex >= m_buttonsDetailsItems.size() ? 0 : newSelectedIndex;
			selectButtonIndex(newSelectedIndex);
		}
		// Also stored on the item, so tiles built later start with this enabled state.
		if(m_buttonsDetailsItems != null && buttonIndex < m_buttonsDetailsItems.size()){
			m_buttonsDetailsItems.get(buttonIndex).buttonEnabled = enabled;
		}
	}

	public ButtonsFlowButtonLayout getButtonForButtonIndex(final int buttonIndex) {
		// Returns null before the tiles are built or when the index is out of range, including -1.
		return (m_layoutButtons == null || buttonIndex < 0 || buttonIndex >= m_layoutButtons.length) ? null : m_layoutButtons[buttonIndex];
	}

	/**
	 * Redraws the old and new tiles and stores the index even if no tile exists yet. The Listener
	 * is not notified on this path.
	 */
	public void selectButtonIndex(final int index) {
		if (m_selectedIndex != index) {
			final ButtonsFlowButtonLayout oldView = getButtonForButtonIndex(m_selectedIndex);
			if(oldView != null) oldView.updateUIForSelected(false);
			final ButtonsFlowButtonLayout newView = getButtonForButtonIndex(index);
			if(newView != null) newView.updateUIForSelected(true);

			m_selectedIndex = index;
		}
	}

	/***
	 * Returns the button index of the first item that matches the button title else -1
     */
	public int buttonIndexForButtonTitle(final String buttonTitle){
		if(m_buttonsDetailsItems != null && m_buttonsDetailsItems.size() > 0){
			int index = 0;
			for(ButtonLayoutItem buttonItem : m_buttonsDetailsItems){
				if(buttonItem.buttonTitle.equals(buttonTitle)) return index;
				index++;
			}
		}

		return -1;
	}
	//</editor-fold>

	//<editor-fold desc="ButtonsFlowButtonLayoutListener">
	@Override
	public void onButtonLayoutSelected(final int buttonIndex, final ButtonLayoutItem buttonItem) {
		// Taps on the tile that is already selected are ignored, so the Listener only hears about
		// changes.
		if (m_selectedIndex != buttonIndex) {
			selectButtonIndex(buttonIndex);
			if (m_listener != null) { m_listener.onButtonSelected(this, buttonIndex, buttonItem); }
		}
	}
	//</editor-fold>
}
