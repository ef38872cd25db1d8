/*
 * Holds one row of the account list, showing an email address and reporting it when the row's
 * click area is tapped. configureRow first resets the row and then stores the email, position and
 * listener, so a recycled holder never keeps the previous row's data. The click handler reads the
 * stored email at tap time.
 */
package com.zennerix.view.authentication;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

public class BioAuthDialogRowViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = BioAuthDialogRowViewHolder.class.getSimpleName();

    public interface Listener {
        public void onUserEmailClicked(final String userEmail);
    }

    ///////////////////////////////////////
    // Members
    ///////////////////////////////////////

    @BindView(R.id.bio_account_email_text_view)
    TextView m_nameTextView;

    /**
     * Empty after reset; this is the value passed to the listener on a tap.
     */
    public String m_currentAccountEmail;

    private Listener m_listener;
    private int m_rowIndex;

    ///////////////////////////////////////
    // Constructor
    ///////////////////////////////////////

    public BioAuthDialogRowViewHolder(View row) {
        super(row);
        ButterKnife.bind(this, row);
    }

    ///////////////////////////////////////
    // Methods
    ///////////////////////////////////////

    private void reset() {
        m_nameTextView.setText("");

        m_currentAccountEmail = "";
        m_rowIndex = -1;
        m_listener = null;
    }

    public void configureRow(final String email, final int index, final Listener listener) {
        // RecyclerView reuses holders for different positions, so old state is cleared before the
        // new values are set.
        reset();
        m_currentAccountEmail = email;
        m_rowIndex = index;
        m_listener = listener;

        m_nameTextView.setText(email);
    }

    @OnClick(R.id.user_email_row_click_capture_view)
    public void onUserEmailClicked(final View view) {
        // Before configureRow has run, or if it was given a null listener, a tap does nothing.
        if (m_listener != null) {
            m_listener.onUserEmailClicked(m_currentAccountEmail);
        }
    }

}
