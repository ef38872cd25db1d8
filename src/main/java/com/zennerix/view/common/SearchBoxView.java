/*
 * A search field that inflates its layout into itself, binds the edit text and clear button, and
 * passes typing, submit, focus and clear events to one listener. Every text change, whether typed
 * or set by setText, runs afterTextChanged. That method reports the text and shows the clear
 * button only while there is text. Submitting from the keyboard and tapping clear both hide the
 * keyboard and report a search; a clear reports an empty one.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.util.ViewUtil;

public class SearchBoxView extends RelativeLayout implements TextWatcher {

	@SuppressWarnings("unused")
	private static final String TAG = "SearchBoxView";

	@BindView(R.id.search_edit_text) EditText m_searchEditText;
	@BindView(R.id.search_clear_button) ImageButton m_clearSearchButton;

	private SearchBoxListener m_listener;

	public interface SearchBoxListener {
		void onSearchTriggered(final String currentSearchText);
		void onSearchTextChanged(final String text);
		void onSearchBoxFocused();
	}

	public SearchBoxView(Context context) {
		this(context, null);
	}

	public SearchBoxView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this view makes the inflated children its own, so the binding below can
		// find them by id.
		inflater.inflate(R.layout.search_box, this, true);

		ButterKnife.bind(this);

		m_searchEditText.addTextChangedListener(this);

		// Done and search actions are consumed by returning true; other actions return false, so
		// their default handling still runs.
		m_searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					if (m_listener != null) {
						m_listener.onSearchTriggered(m_searchEditText.getText().toString());
					}
					return true;
				}
				return false;
			}
		});

		m_searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				// Reports only when the field gains focus, not when it loses it.
				if (v == m_searchEditText && hasFocus && m_listener != null) {
					m_listener.onSearchBoxFocused();
				}
			}
		});
	}

	public void setListener(final SearchBoxListener listener) {
		m_listener = listener;
	}

	public String getSearchText() {
		String searchText = "";
		Editable editText = m_searchEditText.getText();
		if (editText != null) {
			searchText = editText.toString();
		}
		return searchText;
	}

	public void clearSearchText() {
		// Setting empty text also runs afterTextChanged, so the listener gets an empty text
		// change, but no search is triggered here.
		m_searchEditText.setText("");
		m_clearSearchButton.setVisibility(INVISIBLE);
	}

	public void hideKeyboard() {
		ViewUtil.hideKeypad(getContext(), m_searchEditText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (m_listener != null) {
			m_listener.onSearchTextChanged(s.toString());
		}

		if (m_searchEditText.getText().toString().length() == 0) {
			m_clearSearchButton.setVisibility(INVISIBLE);
		} else {
			m_clearSearchButton.setVisibility(VISIBLE);
		}
	}

	@OnClick(R.id.search_clear_button)
	public void onClearSearchClicked(final View view) {
		// Empties the field first, which through afterTextChanged reports empty text and hides the
		// clear button, then reports an empty search.
		m_searchEditText.setText("");
		ViewUtil.hideKeypad(getContext(), m_searchEditText);
		if (m_listener != null) {
			m_listener.onSearchTriggered("");
		}
	}

}
