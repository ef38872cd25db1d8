/*
 * Supplies the rows of a scrolling list of stories through the base adapter's hooks. Position 0 is
 * an extra row that opens invite management, and each ContributorStory gets one row after it.
 * Every row uses the same item layout and holder. Binding decides, per position, which views show,
 * which images Picasso loads and which ClickListener callback the row's click-capture view fires.
 * Holders are recycled, so each branch of the bind resets every view it touches, and nothing from
 * a row bound earlier shows through.
 */
package com.zennerix.activity.home.homestories;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.common.Person;
import com.zennerix.model.story.ContributorStory;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.common.CircularOutlineView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TellMyStorysAdapter extends InfiniteScrollingAdapter {

    private static final String TAG = "TellMyStorysAdapter";

    /**
     * Number of fixed rows ahead of the stories; story positions are offset by it.
     */
    private static final int TELL_STORIES_CUSTOM_CELL_COUNT = 1;
    private static final int MANAGE_TELLING_STORIES_ROW_INDEX = 0;

    /**
     * Stories shown after the fixed row; may be null, which getItemCount2 treats as an empty list.
     */
    private List<ContributorStory> m_stories;
    private ClickListener m_clickListener;

    public TellMyStorysAdapter(Context context, List<ContributorStory> stories,
                               InfinitelyScrollable infinitelyScrollable,
                               ClickListener clickListener) {
        super(context, infinitelyScrollable);
        m_stories = stories;
        m_clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        View view = m_inflater.inflate(R.layout.tell_story_item_layout, parent, false);
        return new TellStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        TellStoryViewHolder viewHolder = (TellStoryViewHolder)holder;

        // Row 0 is the manage row and reads no story; any other position maps to a story.
        if (position == MANAGE_TELLING_STORIES_ROW_INDEX) {

            viewHolder.m_profileImageView.setVisibility(View.INVISIBLE);
            viewHolder.m_profileOutlineView.setVisibility(View.INVISIBLE);

            // Cancels a profile picture load still pending from a story row this holder showed
            // before, so it cannot land in the hidden view later.
            Picasso.with(viewHolder.m_profileImageView.getContext())
                    .cancelRequest(viewHolder.m_profileImageView);

            Person personData = UserData.getLocalUserPerson();
            // A missing person only skips the picture; the labels, button and click listener are still set.
            if (personData == null) {
                Log.e(TAG, "ERROR: bind manage telling stories view holder, local user person is null");
            }

            // The local user's own picture goes into the cover image, not the profile icon. A null
            // person or an empty compatible URL falls to the placeholder branch.
            String urlString = (personData != null) ? ImageUtil.compatibleImageUrl(personData.profilePicUrl) : null;
            if (urlString != null && urlString.length() > 0) {
                ImageUtil.setProfilePic(personData.userId, viewHolder.m_coverImage, urlString, R.drawable.no_image_icon);
            }
            else {
                // Cancelling before setting the placeholder keeps an older load from replacing it.
                Picasso.with(viewHolder.m_coverImage.getContext()).cancelRequest(viewHolder.m_coverImage);
                viewHolder.m_coverImage.setImageResource(R.drawable.no_image_icon);
            }

            viewHolder.m_nameOneLabel.setText("");
            viewHolder.m_nameTwoLabel.setText("Manage Invites");
            viewHolder.m_manageTellStoryButton.setVisibility(View.VISIBLE);
            viewHolder.m_clickCaptureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_clickListener != null) {
                        m_clickListener.onManageTellingStoriesClicked();
                    }
                }
            });

        }
        else {

            // Positions are offset by the fixed row: position 1 reads the first story, and
            // position 3 reads m_stories.get(2).
            final ContributorStory contributorStory = m_stories.get(position - TELL_STORIES_CUSTOM_CELL_COUNT);

            {
                String coverImagePath = contributorStory.getThumbPath();
                if (TextUtils.isEmpty(coverImagePath) != true) {
                    Picasso.with(m_context).load(coverImagePath).into(viewHolder.m_coverImage);
                }
                else {
                    // With no thumbnail path, any pending load is dropped and the cover is left
                    // blank rather than showing the placeholder.
                    Picasso.with(m_context).cancelRequest(viewHolder.m_coverImage);
                    viewHolder.m_coverImage.setImageDrawable(null);
                }
                viewHolder.m_manageTellStoryButton.setVisibility(View.INVISIBLE);
                viewHolder.m_nameOneLabel.setText("");
                viewHolder.m_nameTwoLabel.setText(contributorStory.eventstory.event.name);
                // The listener captures this row's story, and each bind replaces the listener, so
                // a click reports the story last bound here.
                viewHolder.m_clickCaptureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_clickListener != null) {
                            m_clickListener.onTellStoryClicked(contributorStory);
                        }
                    }
                });

                // Turned back on because the manage row hides these two views when it binds the
                // same holder.
                viewHolder.m_profileImageView.setVisibility(View.VISIBLE);
                viewHolder.m_profileOutlineView.setVisibility(View.VISIBLE);

                String urlString = ImageUtil.compatibleImageUrl(contributorStory.eventstory.account.profile_pic);
                if (urlString != null && urlString.length() > 0) {
                    ImageUtil.setProfilePic(contributorStory.eventstory.account.id, viewHolder.m_profileImageView, urlString, R.drawable.no_image_icon);
                }
                else {
                    Picasso.with(m_context).cancelRequest(viewHolder.m_profileImageView);
                    viewHolder.m_profileImageView.setImageResource(R.drawable.no_image_icon);
                }

                // The outline color marks how the story was dictated; any type other than VIDEO or
                // AUDIO, null included, gets the none color.
                Constants.StoryDictationType dictationType = contributorStory.getStoryDictationType();
                if (dictationType == Constants.StoryDictationType.VIDEO) {
                    viewHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_video_color));
                }
                else if (dictationType == Constants.StoryDictationType.AUDIO) {
                    viewHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_audio_color));
                }
                else {
                    viewHolder.m_profileOutlineView.updateCircleColor(ContextCompat.getColor(m_context, R.color.story_dictation_none_color));
                }
            }
        }

    }

    @Override
    public int getItemCount2() {
        // One more than the story count, or just the fixed row when the list is null: five stories
        // give 6 rows, and no list gives 1.
        return (m_stories != null) ? m_stories.size() + TELL_STORIES_CUSTOM_CELL_COUNT: TELL_STORIES_CUSTOM_CELL_COUNT;
    }

    static public class TellStoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.manage_telling_stories_button) ImageButton m_manageTellStoryButton;
        @BindView(R.id.story_cover_image) ImageView m_coverImage;
        @BindView(R.id.profile_icon_image_view) ImageView m_profileImageView;
        @BindView(R.id.profile_circular_view) CircularOutlineView m_profileOutlineView;
        @BindView(R.id.name_one_label) TextView m_nameOneLabel;
        @BindView(R.id.name_two_label) TextView m_nameTwoLabel;
        @BindView(R.id.story_cell_click_capture_view) FrameLayout m_clickCaptureView;

        public TellStoryViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind finds the generated binding for this class, which fills the
            // annotated fields; they are null until this call.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives row clicks; the adapter checks for a null listener on each click, so none may be
     * given.
     */
    public interface ClickListener {
        void onTellStoryClicked(final ContributorStory contributorStory);
        void onManageTellingStoriesClicked();
    }
}
