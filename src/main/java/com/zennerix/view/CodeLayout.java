/*
 * Six-box entry for a code, built from six EditTexts in code_layout plus a click-capture overlay.
 * An empty box holds a placeholder space. Each box's watcher moves focus forward after typing and
 * back after a deletion, then reselects the text so the next key replaces it. Tapping the overlay
 * opens the keypad and focuses a box. getCode joins all six boxes, so unfilled boxes contribute
 * spaces.
 */
package com.zennerix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zennerix.R;
import com.zennerix.util.ViewUtil;

public class CodeLayout extends RelativeLayout
{
	private static final String TAG = "CodeLayout";
	private static final int BOX_COUNT = 6;

	private EditText[] m_codeBoxEditTexts;
	private EditBoxTextWatch[] m_editBoxTextWatchers;
	private RelativeLayout m_clickCaptureBox;
	/**
	 * Mirrors setEnabled so the overlay's click handler ignores taps while the layout is disabled.
	 */
	private boolean m_enabled;

	public CodeLayout(Context context)
	{
		this(context, null);
	}

	public CodeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.code_layout, this, true);

		m_codeBoxEditTexts = new EditText[BOX_COUNT];
		m_codeBoxEditTexts[0] = (EditText)findViewById(R.id.code_0_edit_text);
		m_codeBoxEditTexts[1] = (EditText)findViewById(R.id.code_1_edit_text);
		m_codeBoxEditTexts[2] = (EditText)findViewById(R.id.code_2_edit_text);
		m_codeBoxEditTexts[3] = (EditText)findViewById(R.id.code_3_edit_text);
		m_codeBoxEditTexts[4] = (EditText)findViewById(R.id.code_4_edit_text);
		m_codeBoxEditTexts[5] = (EditText)findViewById(R.id.code_5_edit_text);

		m_editBoxTextWatchers = new EditBoxTextWatch[BOX_COUNT];
		for (int i = 0; i < BOX_COUNT; i++)
		{
			m_editBoxTextWatchers[i] = new EditBoxTextWatch(i, m_codeBoxEditTexts[i]);
		}

		m_enabled = true;
		m_clickCaptureBox = (RelativeLayout)findViewById(R.id.code_layout_click_capture);
		m_clickCaptureBox.setClickable(true);
		m_clickCaptureBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_enabled)
				{
					ViewUtil.showKeypad(getContext());
					selectLastEmptyBox();
				}
			}
		});

		// The watchers are already attached here, so setting each placeholder fires onTextChanged,
		// which treats the blank text as a deletion and requests focus on the previous box.
		clearCode();
	}

	public void clearCode()
	{
		for (int i = 0; i < BOX_COUNT; i++)
		{
			m_codeBoxEditTexts[i].setText(" ");
		}
	}

	public String getCode()
	{
		String result = "";
		for (int i = 0; i < BOX_COUNT; i++)
		{
			// Example: boxes holding 1 and 2 followed by four placeholders give "12" plus four
			// spaces, six characters in all.
			result += m_codeBoxEditTexts[i].getText().toString();
		}

		return result;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_enabled = enabled;

		for (int i = 0; i < BOX_COUNT; i++)
		{
			m_codeBoxEditTexts[i].setEnabled(enabled);
		}
	}

	/**
	 * Focus last empty code box -- or the last box if they are all full
	 */
	public void selectLastEmptyBox()
	{
		// Scans from box 0 and focuses the first box whose trimmed text is empty. emptyIndex
		// reaches BOX_COUNT only when the loop ends without a break, meaning every box has
		// content.
		int emptyIndex = 0;
		for (emptyIndex = 0; emptyIndex < BOX_COUNT; emptyIndex++)
		{
			if (TextUtils.isEmpty(m_codeBoxEditTexts[emptyIndex].getText().toString().trim()))
			{
				m_codeBoxEditTexts[emptyIndex].requestFocus();
				break;
			}
		}

		if (emptyIndex == BOX_COUNT)
		{
			// no empty boxes, select the last one
			m_codeBoxEditTexts[BOX_COUNT-1].requestFocus();
		}
	}

	private void selectPreviousBox(int currentBox)
	{
		final int nextBoxIndex = currentBox - 1;
		if (nextBoxIndex >= 0)
		{
			m_codeBoxEditTexts[nextBoxIndex].requestFocus();
		}
	}

	private void selectNextBox(int currentBox)
	{
		final int nextBoxIndex = currentBox + 1;
		if (nextBoxIndex < BOX_COUNT)
		{
			m_codeBoxEditTexts[nextBoxIndex].requestFocus();
		}
	}

	private class EditBoxTextWatch
	{
		final int m_boxIndex;
		final EditText m_editText;

		public EditBoxTextWatch(int boxIndex, final EditText editText)
		{
			m_boxIndex = boxIndex;
			m_editText = editText;

			m_editText.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Blank text or a change that inserted nothing counts as a deletion. Typing 5
					// over box 2's selected space gives count 1 and focuses box 3; erasing it
					// gives count 0 and focuses box 1. At box 0 or box 5 focus stays put on the
					// missing side.
					if (TextUtils.isEmpty(s.toString().trim()) || count <= 0)
					{
						selectPreviousBox(m_boxIndex);
					}
					else
					{
						selectNextBox(m_boxIndex);
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// keep a placeholder space in the box
					if (m_editText.getText().toString().length() == 0)
					{
						// Restoring the space re-enters this watcher. The second pass finds length
						// 1 and stops, while its onTextChanged moves focus to the same previous
						// box again.
						m_editText.setText(" ");
					}
					// Keeping the whole content selected makes the next keystroke replace the
					// placeholder or digit instead of appending to it.
					m_editText.selectAll();
				}
			});
		}
	}
}
