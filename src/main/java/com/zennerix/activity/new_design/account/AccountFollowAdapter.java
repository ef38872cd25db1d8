/*
 * Shows a list of people as follow rows, one AccountFollowItemViewHolder per person, and turns the
 * holders' chat, follow, unfollow and row clicks into calls on its Listener. While binding, it
 * asks the account data fetcher whether the local user follows each person and compares each
 * person's id with the local user id, so the holder can show the matching state. The displayed
 * list is replaced through updateFilteredFollowPeople, which does the swap inside
 * ThreadUtil.executeOnMainThread.
 */
package com.zennerix.activity.new_design.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.new_design.chat.RecentChatsAdapter;
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;
import com.zennerix.model.common.Person;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AccountFollowItemViewHolder.Listener
{
    /*** Interface for interaction between containing components and this adapter ***/

    public interface Listener
    {
        void onChatClicked(final Person followPerson);

        void onFollowClicked(final Person followPerson, final int index);

        void onUnFollowClicked(final Person followPerson, final int index);

        void onFollowRowClicked(final Person followPerson);
    }

    /*** Member variables ***/

    private static final String TAG = RecentChatsAdapter.class.getSimpleName();

    private final LayoutInflater m_inflater;
    /**
     * Starts as the list passed to the constructor, shared with the caller, and is replaced by a
     * copy on each update.
     */
    private List<Person> m_filteredPeople;
    private AccountScreenDataFetcher m_accountDataFetcher;
    private Context m_context;
    private Listener m_listener;

    /*** Public methods ***/

    /**
     * @param context  The context in which adapter views are created.
     * @param followPeople  The follow person data used to populate views
     */
    public AccountFollowAdapter(final Context context, final List<Person> followPeople)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_filteredPeople = followPeople;
    }

    public void setListener(final Listener listener)
    {
        m_listener = listener;
    }

    public void setAccountDataFetcher(final AccountScreenDataFetcher accountDataFetcher)
    {
        m_accountDataFetcher = accountDataFetcher;
    }

    public void updateFilteredFollowPeople(final List<Person> followPeople)
    {
        ThreadUtil.executeOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The copy keeps later changes to the caller's list from reaching the adapter
                // without a notify; null becomes an empty list, so zero rows are shown.
                m_filteredPeople = followPeople != null ? new ArrayList<>(followPeople) : new ArrayList<Person>();
                notifyDataSetChanged();
            }
        });
    }

    /*** RecyclerView.Adapter methods ***/

    @Override
    public int getItemCount()
    {
        return m_filteredPeople != null ? m_filteredPeople.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses the same layout, so a single view type 0 is reported.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View layout = m_inflater.inflate(R.layout.account_follow_row, parent, false);
        return new AccountFollowItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof AccountFollowItemViewHolder)
        {
            final Person followPerson = m_filteredPeople.get(position);
            final AccountFollowItemViewHolder followItemViewHolder = (AccountFollowItemViewHolder)holder;
            // Without a data fetcher every person shows as not followed.
            final boolean isFollowing = m_accountDataFetcher != null && m_accountDataFetcher.isLocalUserFollowing(followPerson.userId);
            // Marks the row that belongs to the local user themselves.
            final boolean isLocalUser = UserData.getLocalUserId().equals(followPerson.userId);

            followItemViewHolder.configureWithFollowPerson(followPerson, position, isFollowing, isLocalUser);

            // Every holder reports back to this adapter, which forwards to m_listener.
            followItemViewHolder.setListener(this);
        }
    }

    /*** AccountFollowItemViewHolder.Listener methods ***/

    @Override
    public void onFollowChatClicked(final Person followPerson, final int index)
    {
        if (m_listener != null)
        {
            m_listener.onChatClicked(followPerson);
        }
    }

    @Override
    public void onFollowFollowClicked(final Person followPerson, final boolean wantToFollow, final int index)
    {
        if (m_listener != null)
        {
            // wantToFollow chooses between the follow and unfollow callbacks; both pass the row
            // index along.
            if (wantToFollow)
            {
                m_listener.onFollowClicked(followPerson, index);
            }
            else
            {
                m_listener.onUnFollowClicked(followPerson, index);
            }
        }
    }

    @Override
    public void onFollowRowClicked(final Person followPerson, final int index)
    {
        // Only the person reaches the listener; the index is not forwarded.
        if (m_listener != null)
        {
            m_listener.onFollowRowClicked(followPerson);
        }
    }
}
