/*
 * Shows a title-less dialog listing account email addresses and reports which one the user taps.
 * The list is built in onCreate after ButterKnife binds the views, with this dialog as the
 * adapter's listener. A row tap travels from the row view holder through BioAuthDialogAdapter to
 * onUserEmailSelected, which forwards the email to the registered listener and closes the dialog.
 * Cancel only closes it, without notifying the listener.
 */
package com.zennerix.view.authentication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

import java.util.List;

public class BioAccountListDialog extends Dialog implements BioAuthDialogAdapter.Listener {
    private static final String TAG = BioAccountListDialog.class.getSimpleName();

    public interface BioAccountListDialogListener {
        public void onBioAuthUserSelected(final String userEmail);
    }

    @BindView(R.id.bio_accounts_title_text_view)
    TextView m_titleTextView;

    @BindView(R.id.bio_accounts_list)
    PPRecyclerView m_accountsRecyclerView;

    @BindView(R.id.bio_accounts_cancel_button)
    Button m_cancelButton;

    private BioAccountListDialogListener m_listener;

    private List<String> m_accountEmails;
    private BioAuthDialogAdapter m_adapter;

    /**
     * The list is kept by reference and handed to the adapter as is; a null list shows no rows.
     */
    public BioAccountListDialog(final Context context, final List<String> accountEmails) {
        super(context, R.style.ZenneRix_Dialog);
        m_accountEmails = accountEmails;
    }

    public void setListener(final BioAccountListDialogListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bio_accounts_dialog);
        ButterKnife.bind(this);
        updateUI();
    }

    private void updateUI() {
        m_adapter = new BioAuthDialogAdapter(getContext(), m_accountEmails, this);
        m_accountsRecyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
        m_accountsRecyclerView.setAdapter(m_adapter);
    }

    @Override
    public void onUserEmailSelected(final String userEmail) {
        // Having no listener is allowed; the dialog still closes.
        if (m_listener != null) {
            m_listener.onBioAuthUserSelected(userEmail);
        }
        dismiss();
    }

    @OnClick(R.id.bio_accounts_cancel_button)
    public void onCancelClicked(final View button) {
        dismiss();
    }
}
