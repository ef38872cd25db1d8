/*
 * Dialog showing a title, a progress bar and a percentage label; its views are bound in onCreate
 * and then changed through updateProgress.
 */
package com.zennerix.view.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

import java.util.Locale;

public class ProgressDialog extends Dialog {

	@SuppressWarnings("unused")
	private static final String TAG = "ProgressDialog";

	private String m_title;
	@BindView(R.id.title_text_view) TextView m_titleText;
	@BindView(R.id.progress_text) TextView m_progressText;
	@BindView(R.id.progress_bar) ProgressBar m_progressBar;

	public ProgressDialog(final Context context, final String title) {
		super(context, R.style.ZenneRix_Dialog);
		m_title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		ButterKnife.bind(this);

		// A null or empty title is shown as blank text.
		m_titleText.setText(TextUtils.isEmpty(m_title) ? "" : m_title);
	}

	public void updateProgress(final float progressPercent/* 0.0 to 1.0 */) {
		// An input of 0.456 gives the text "46%", rounded by the format, but a bar value of 45,
		// truncated by the cast. Locale.US keeps the number format fixed. The views exist only
		// after onCreate has bound them, so this must be called after that.
		String progressText = String.format(Locale.US, "%.0f%%", progressPercent * 100f);
		m_progressBar.setProgress((int) (progressPercent * 100f));
		m_progressText.setText(progressText);
	}
}
