/*
 * Feeds a list of email addresses into a RecyclerView, one inflated row per entry. Each row is
 * configured with its email, its position and this adapter as its click listener.
 * onUserEmailClicked passes the tapped email on to the Listener given at construction, if there is
 * one.
 */
package com.zennerix.view.authentication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;

import java.util.List;

public class BioAuthDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements BioAuthDialogRowViewHolder.Listener  {
    private static final String TAG = BioAuthDialogAdapter.class.getSimpleName();

    public interface Listener {
        public void onUserEmailSelected(final String userEmail);
    }

    private Listener m_listener;
    private List<String> m_userEmails;

    private Context m_context;
    private LayoutInflater m_inflater;

    public BioAuthDialogAdapter(final Context context, final List<String> userEmails,
                                final Listener listener) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_userEmails = userEmails;
        m_listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return m_userEmails != null ? m_userEmails.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        final View view = m_inflater.inflate(R.layout.bio_account_row, parent, false);
        return new BioAuthDialogRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ((BioAuthDialogRowViewHolder)viewHolder).configureRow(m_userEmails.get(index), index, this);
    }

    @Override
    public void onUserEmailClicked(final String userEmail) {
        if (m_listener != null) {
            m_listener.onUserEmailSelected(userEmail);
        }
    }
}
