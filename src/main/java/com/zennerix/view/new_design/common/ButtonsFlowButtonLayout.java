/*
 * Shows one button tile of a horizontal button row. It inflates its item layout into itself, binds
 * the child views and fills the label, icon and background from a ButtonLayoutItem. It then
 * reports taps, with its index and item, to a listener. The parent row switches the selected look
 * through updateUIForSelected. Only the four-argument constructor runs init; the other
 * constructors leave the child views unbound and the item unset.
 */
package com.zennerix.view.new_design.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.ui.ButtonLayoutItem;

public class ButtonsFlowButtonLayout extends RelativeLayout {

	/**
	 * Receives taps on this tile, together with the index and item that were passed in when the
	 * tile was built.
	 */
	public interface ButtonsFlowButtonLayoutListener {
		public void onButtonLayoutSelected(final int buttonIndex, final ButtonLayoutItem buttonItem);
	}

	@BindView(R.id.button_label_text)
	TextView m_buttonLabel;

	@BindView(R.id.base_flow_item_layout)
	RelativeLayout m_baseLayout;

	@BindView(R.id.button_image)
	ImageView m_buttonImageView;

	@BindView(R.id.button_flow_item_button)
	Button m_button;

	private static final String TAG = "ButtonsFlowButtonLayout";

	private int m_buttonIndex;

	private ButtonLayoutItem m_buttonItem;

	private ButtonsFlowButtonLayoutListener m_listener;

	private boolean m_buttonEnabled;

	/**
	 * Chains through the standard view constructors first, so the tile exists before init inflates
	 * content into it.
	 */
	public ButtonsFlowButtonLayout(final Context context, final ButtonLayoutItem buttonLayoutItem, final int buttonIndex, final ButtonsFlowButtonLayoutListener listener) {
		this(context);
		init(context, buttonLayoutItem, buttonIndex, listener);
	}

	public ButtonsFlowButtonLayout(final Context context) { this(context, null); }
	public ButtonsFlowButtonLayout(final Context context, final AttributeSet attributeSet) { this(context, attributeSet, 0); }
	public ButtonsFlowButtonLayout(final Context context, final AttributeSet attributeSet, final int defStyle) { super(context, attributeSet, defStyle); }

	/**
	 * Inflation must come before ButterKnife.bind, because the bound views only exist once the
	 * item layout has been attached to this.
	 */
	private void init(final Context context, final ButtonLayoutItem buttonLayoutItem, final int buttonIndex, final ButtonsFlowButtonLayoutListener listener) {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.buttons_flow_layout_item, this, true);
		ButterKnife.bind(this);

		m_buttonItem = buttonLayoutItem;
		m_listener = listener;
		m_buttonIndex = buttonIndex;

		m_buttonLabel.setText(buttonLayoutItem.buttonTitle);
		m_buttonImageView.setImageResource(buttonLayoutItem.buttonIcon);
		// A zero resource leaves the background from the inflated layout in place instead of
		// clearing it.
		if(buttonLayoutItem.buttonDrawableResource != 0) m_baseLayout.setBackgroundResource(buttonLayoutItem.buttonDrawableResource);
		// With no icon, the image view collapses to zero size and is gone, and the label is given
		// the whole area.
		if(buttonLayoutItem.buttonIcon == 0){
			m_buttonImageView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
			m_buttonImageView.setVisibility(GONE);
			m_buttonLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Also applies the unselected colours, icon and background through setEnabled.
		setEnabled(buttonLayoutItem.buttonEnabled);
	}

	@Override
	public void setEnabled(final boolean enabled){
		m_button.setEnabled(enabled);
		updateUIForSelected(false);
	}

	/**
	 * A disabled button always gets the light text colour whatever the selection, but its icon and
	 * background still switch between the normal and selected resources.
	 */
	public void updateUIForSelected(final boolean selected){
		final int textColor = selected ? ContextCompat.getColor(getContext() , R.color.white) : ContextCompat.getColor(getContext(), R.color.dark_text );
		final int buttonImage = selected ? m_buttonItem.buttonSelectedIcon : m_buttonItem.buttonIcon;
		final int backgroundResource = selected ? m_buttonItem.buttonSelectedDrawableResource : m_buttonItem.buttonDrawableResource;

		if(m_button.isEnabled()){
			m_buttonLabel.setTextColor(textColor);
		}else{
			m_buttonLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text));
		}

		m_buttonImageView.setImageResource(buttonImage);
		m_baseLayout.setBackgroundResource(backgroundResource);
	}

	/**
	 * Bound to the inner button's click. With no listener the tap is ignored.
	 */
	@OnClick(R.id.button_flow_item_button)
	public void onButtonClicked(final Button button){
		if(m_listener != null){
			m_listener.onButtonLayoutSelected(m_buttonIndex, m_buttonItem);
		}
	}
}
