/*
 * Supplies the cells of a scrolling list of event stories. Each cell shows a cover thumbnail, the
 * creator's username and profile picture, and the event name. The adapter plugs into
 * InfiniteScrollingAdapter through the hooks whose names end in 2 and reads from the list given to
 * the constructor. Taps on the cell or on the creator area go to a ClickListener, and the ring
 * around the profile picture is coloured by the story's dictation type.
 */
package com.zennerix.activity.home.homestories;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.story.EventStory;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.common.CircularOutlineView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventStoriesAdapter extends InfiniteScrollingAdapter {
    private static final String TAG = "EventStoriesAdapter";

    /**
     * Receives taps. It may be null, because every use checks it first.
     */
    public interface ClickListener {
        void onEventStoryClicked(final EventStory story);
        void onEventStoryUsernameClicked(final EventStory story);
    }

    private ClickListener m_clickListener;
    /**
     * Holds the same list object the caller passed, not a copy, so the caller's later changes are
     * what the adapter reads.
     */
    private List<EventStory> m_stories;

    EventStoriesAdapter(Context context, List<EventStory> stories, final InfinitelyScrollable infinitelyScrollable, ClickListener clickListener) {
        super(context, infinitelyScrollable);
        m_stories = stories;
        m_clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = m_inflater.inflate(R.layout.event_story_item, parent, false);
        return new EventStoriesAdapter.EventStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        EventStoryViewHolder eventStoryHolder = (EventStoryViewHolder)holder;
        // The position indexes the list directly. There is no leading extra row, unlike the
        // friends story adapter.
        EventStory eventStory = m_stories.get(position);

        Picasso.with(m_context)
                .load(eventStory.getThumbPath())
                .into(eventStoryHolder.m_coverImage);

        eventStoryHolder.m_nameOneLabel.setText(eventStory.account.username);
        eventStoryHolder.m_nameTwoLabel.setText(eventStory.event.name);

        // Listeners are set on every bind because holders are reused. Each new listener captures
        // this row's story and replaces the one left from the row the holder showed before.
        eventStoryHolder.m_clickCaptureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so while it is null a tap does
                // nothing.
                if (m_clickListener != null) {
                    m_clickListener.onEventStoryClicked(eventStory);
                }
            }
        });

        eventStoryHolder.m_creatorClickCaptureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_clickListener != null) {
                    m_clickListener.onEventStoryUsernameClicked(eventStory);
                }
            }
        });

        String profileUrl = ImageUtil.compatibleImageUrl(eventStory.account.profile_pic);
        ImageUtil.setProfilePic(eventStory.account.id, eventStoryHolder.m_profileImageView, profileUrl, R.drawable.no_image_icon);

        // VIDEO and AUDIO each get their own ring colour. Any other value, including null, falls
        // through to the none colour.
        Constants.StoryDictationType dictationType = eventStory.getStoryDictationType();
        if (dictationType == Constants.StoryDictationType.VIDEO) {
            eventStoryHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_video_color));
        } else if (dictationType == Constants.StoryDictationType.AUDIO) {
            eventStoryHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_audio_color));
        } else {
            eventStoryHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_none_color));
        }
    }

    @Override
    public int getItemCount2() {
        // A null list yields zero rows rather than an exception.
        return m_stories != null ? m_stories.size() : 0;
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, which uses the matching
     * ViewBinding class.
     */
    static class EventStoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.story_cover_image)
        ImageView m_coverImage;
        @BindView(R.id.profile_icon_image_view) ImageView m_profileImageView;
        @BindView(R.id.profile_circular_view) CircularOutlineView m_profileOutlineView;
        @BindView(R.id.name_one_label) TextView m_nameOneLabel;
        @BindView(R.id.name_two_label) TextView m_nameTwoLabel;
        @BindView(R.id.story_cell_click_capture_view) FrameLayout m_clickCaptureView;
        @BindView(R.id.event_story_creator_click_capture_view) FrameLayout m_creatorClickCaptureView;

        EventStoryViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
