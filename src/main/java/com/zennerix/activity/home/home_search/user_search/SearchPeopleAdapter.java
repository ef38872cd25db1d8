/*
 * Turns a list of AddFriendPerson entries into RecyclerView rows, each a SearchPersonViewHolder
 * inflated from add_friend_row. Binding picks the follow layout for ZenneRix users and the invite
 * layout for local contacts. It then registers this adapter as the row's listener, so a tap
 * travels from the holder, through this adapter, to the adapter's own Listener.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.common.AddFriendPerson;

import java.util.List;

public class SearchPeopleAdapter   extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchPersonViewHolder.Listener
{
    private static final String TAG = SearchPeopleAdapter.class.getSimpleName();

    private Context m_context;

    /**
     * May be null, which counts as zero rows; it is replaced as a whole by updatePeople rather
     * than edited in place.
     */
    private List<AddFriendPerson> m_people;
    private Listener m_listener;
    private final LayoutInflater m_inflater;

    public interface Listener
    {
        void onPersonClicked(final AddFriendPerson person);
        void onFollowPersonClicked(final AddFriendPerson person, final int rowNum);
        void onUnfollowPersonClicked(final AddFriendPerson person, final int rowNum);
        void onInvitePersonClicked(final AddFriendPerson person, final int rowNum);
    }

    public SearchPeopleAdapter(final Context context, final List<AddFriendPerson> people)
    {
        super();
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_people = people;
    }

    public void setListener(final Listener listener)
    {
        m_listener = listener;
    }

    public void updatePeople(final List<AddFriendPerson> people)
    {
        m_people = people;
        // A full data-set refresh rebinds every visible row, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses the same layout, so onCreateViewHolder only has one case to serve.
        return 0;   // We don't have any multirow types in our adapter
    }

    @Override
    public int getItemCount()
    {
        return m_people != null ? m_people.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch(viewType)
        {
            // default falls through into case 0, so any viewType value still yields an
            // add_friend_row holder.
            default:
            case 0:
                View mainView = m_inflater.inflate(R.layout.add_friend_row, parent, false);
                return new SearchPersonViewHolder(mainView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(holder instanceof SearchPersonViewHolder)
        {
            SearchPersonViewHolder rowViewHolder = (SearchPersonViewHolder) holder;
            // Clears the previous person's text, images and buttons before this position is
            // configured on a recycled holder.
            rowViewHolder.reset();
            AddFriendPerson addFriendPerson = m_people.get(position);
            if(addFriendPerson.personType == AddFriendPerson.AddFriendPersonType.ZenneRixUser)
            {
                // With three people, position 0 gets isFirstRow and position 2 gets isLastRow; a
                // single person gets both flags.
                rowViewHolder.configureForAddZenneRixFriend(addFriendPerson,
                                                             position,
                                                             position == 0,
                                                             position == m_people.size() - 1);
            }
            else if(addFriendPerson.personType == AddFriendPerson.AddFriendPersonType.LocalContact)
            {
                rowViewHolder.configureForInviteFriend(addFriendPerson,
                                                       position,
                                                       position == 0,
                                                       position == m_people.size() - 1);
            }
            else
            {
                // Any other person type leaves the row in its reset state: blank text and a
                // visible button with no label.
                Log.e(TAG, "ERROR: SearchPeopleAdapter invalid addFriendPerson type");
            }
            // Set on every bind so taps from any recycled holder reach this adapter.
            rowViewHolder.setListener(this);
        }
    }

    @Override
    public void onPersonRowClicked(final AddFriendPerson person, final int rowNum)
    {
        if(m_listener != null)
        {
            // The row index is dropped because the outer Listener's onPersonClicked takes only the
            // person.
            m_listener.onPersonClicked(person);
        }
    }

    @Override
    public void onFollowClicked(final AddFriendPerson person, final int rowNum)
    {
        if(m_listener != null)
        {
            // Each forwarding callback is silently ignored when no listener has been set.
            m_listener.onFollowPersonClicked(person, rowNum);
        }
    }

    @Override
    public void onUnFollowClicked(final AddFriendPerson person, final int rowNum)
    {
        if(m_listener != null)
        {
            m_listener.onUnfollowPersonClicked(person, rowNum);
        }
    }

    @Override
    public void onInviteContactClicked(final AddFriendPerson person, final int rowNum)
    {
        if(m_listener != null)
        {
            m_listener.onInvitePersonClicked(person, rowNum);
        }
    }
}
