/*
 * Feeds a RecyclerView with influencer rows, showing only those that pass both an
 * occupation-category test and a lowercase name or occupation search. setInfluencers stores the
 * full list, builds the visible list and creates the Filter. setInfluencerFilterType and the
 * Filter's two callbacks each rebuild m_filteredInfluencers from m_influencers, the current type
 * and m_searchString, always under the adapter's monitor. Binding reads only
 * m_filteredInfluencers, and row clicks go to the ClickListener with the bound influencer.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.model.story.StoryInfluencer;
import com.zennerix.util.PPTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Influencer adapter, filtered by occupation type and search text.
 */

public class StoryCollaboratorInfluencerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchableAdapter {

    private static final String TAG = StoryCollaboratorInfluencerAdapter.class.getSimpleName();

    public enum  StoryInfluencerFilterType {
        StoryInfluencerFilterTypeAll("all"),
        StoryInfluencerFilterTypeTVFilm("tv"),
        StoryInfluencerFilterTypeRockstar("rockstar"),
        StoryInfluencerFilterTypeComedian("comedian"),
        StoryInfluencerFilterTypeAthleted("athleted");

        /**
         * Compared with each influencer's occupationCategory to pick the rows of that category.
         */
        public String filterString;

        StoryInfluencerFilterType(final String filterString) {

            this.filterString = filterString;
        }
    };

    private final Context m_context;
    /**
     * Full list from setInfluencers; it must be set before setInfluencerFilterType, since
     * generateFilteredList iterates it without a null check.
     */
    private List<StoryInfluencer> m_influencers;
    private final LayoutInflater m_inflater;
    private final ClickListener m_clickListener;
    /**
     * What the rows show; it is null until setInfluencers runs, which is why getItemCount falls
     * back to 0.
     */
    private List<StoryInfluencer> m_filteredInfluencers;
    /**
     * Lowercased search text; it is null until the filter first runs, and null matches every row.
     */
    private String m_searchString;
    private StoryInfluencerFilterType m_influencerFilterType;
    private Filter m_filter;


    public interface ClickListener {

        void onClickUser(final StoryInfluencer  infuencer);
    }

    public StoryCollaboratorInfluencerAdapter(final Context context,
            final ClickListener clickListener) {

        super();
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_clickListener = clickListener;
    }

    public void setInfluencers(List<StoryInfluencer> influencers) {

        synchronized (this) {
            m_influencers = influencers;
            m_filteredInfluencers = generateFilteredList();
        }
        // getFilter returns null until this assignment has run once.
        m_filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<StoryInfluencer> filteredContacts;
                synchronized (StoryCollaboratorInfluencerAdapter.this) {
                    // Android runs performFiltering off the main thread, so the search text is
                    // written under the same lock that guards the list rebuilds.
                    m_searchString = charSequence.toString().toLowerCase();
                    filteredContacts = generateFilteredList();
                }
                filterResults.values = filteredContacts;
                filterResults.count = filteredContacts.size();
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // filterResults is not read here; the visible list comes from this rebuild alone.
                synchronized (StoryCollaboratorInfluencerAdapter.this) {
                    // The type may have changed since filtering ran, so rebuild with the current state.
                    m_filteredInfluencers = generateFilteredList();
                }
                notifyDataSetChanged();
            }
        };
        notifyDataSetChanged();
    }

    public void setInfluencerFilterType(final StoryInfluencerFilterType influencerFilterType) {

        synchronized (this) {
            m_influencerFilterType = influencerFilterType;
            m_filteredInfluencers = generateFilteredList();
        }
        notifyDataSetChanged();
    }

    private List<StoryInfluencer> generateFilteredList() {

        List<StoryInfluencer> filteredInfluencers = new ArrayList<StoryInfluencer>(m_influencers.size());
        for (final StoryInfluencer influencer: m_influencers) {

            // A row passes the type test when no type is set, or the type is All, and the row
            // isn't hideFromAll, or when the type's filterString equals its occupationCategory.
            // With Rockstar, a row in category "rockstar" shows even if hideFromAll is true; with
            // All, a hideFromAll row shows only if its category is "all".
            boolean isInfluencerVisible = m_influencerFilterType == null && !influencer.hideFromAll;
            isInfluencerVisible = isInfluencerVisible || (m_influencerFilterType == StoryInfluencerFilterType.StoryInfluencerFilterTypeAll && !influencer.hideFromAll);
            isInfluencerVisible = isInfluencerVisible || (m_influencerFilterType != null && m_influencerFilterType.filterString.equals(influencer.occupationCategory));

            String first = "";
            if (influencer.firstName != null) {
                first = influencer.firstName.toLowerCase();
            }
            String last = "";
            if (influencer.lastName != null) {
                last = influencer.lastName.toLowerCase();
            }
            // Names are joined with one space, so a search of "n s" matches first name "John" with
            // last name "Smith"; a missing name becomes empty text.
            String full = first + " " + last;
            // The search also matches inside the occupation, so "rock" finds any row whose
            // occupation contains it.
            boolean matchesText = m_searchString ==  null || full.contains(m_searchString) || (influencer.occupation != null && influencer.occupation.toLowerCase().contains(m_searchString));
            if (isInfluencerVisible && matchesText) {
                filteredInfluencers.add(influencer);
            }
        }
        return filteredInfluencers;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View v = m_inflater.inflate(R.layout.influencer_list_item, parent, false);
        return new InfluencerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        InfluencerViewHolder infuencerHolder = (InfluencerViewHolder)holder;
        final StoryInfluencer influencer = m_filteredInfluencers.get(position);
        infuencerHolder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(m_context.getString(R.string.full_name, influencer.firstName, influencer.lastName)));
        infuencerHolder.m_occupation.setText(PPTextUtils.decodeUTF8EncodedString(influencer.occupation));
        // Integer division drops the remainder, so a price of 1999 shows "$19".
        infuencerHolder.m_buyButton.setText(String.format("$%d", influencer.price/100));
        infuencerHolder.m_influencerPhoto.setImageResource(influencer.influencerIconResourceId);
        // The listener captures the influencer bound now, so a rebound holder reports its new row.
        infuencerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_clickListener != null) {

                    m_clickListener.onClickUser(influencer);
                }
            }
        });
        // Odd positions get the off-white colour and even ones white, giving alternating stripes.
        infuencerHolder.itemView.setBackgroundColor(position % 2 == 1 ?
                ContextCompat.getColor(infuencerHolder.itemView.getContext(), R.color.slightly_off_white_color) :
                ContextCompat.getColor(infuencerHolder.itemView.getContext(), R.color.white));
    }

    @Override
    public int getItemCount() {

        return m_filteredInfluencers != null ? m_filteredInfluencers.size() : 0;
    }

    @Override
    public Filter getFilter() {

        return m_filter;
    }

    static class InfluencerViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_photo)
        ImageView m_influencerPhoto;
        @BindView(R.id.name_text_view)
        TextView m_name;
        @BindView(R.id.occupation_text_view)
        TextView m_occupation;
        @BindView(R.id.buy_button)
        Button m_buyButton;

        public InfluencerViewHolder(@NonNull View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
