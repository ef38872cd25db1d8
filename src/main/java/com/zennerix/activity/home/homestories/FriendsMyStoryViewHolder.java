/*
 * Binds one story cell in a RecyclerView either to the signed-in user's own story or to a friend's
 * story. Each update method first calls resetUI, which hides the streak and star views, clears
 * their animations and stops any running Timer, so a recycled holder carries nothing over from its
 * previous position. For the local user, a streak end in the future starts a Timer whose ticks
 * rotate the cell between the add button, the streak countdown and the star with the streak count.
 * Two phase flags drive that rotation, and the fade animations are kept in fields so each tick can
 * cancel the previous one. updateStreakEndText formats the remaining time and colours it red or
 * green.
 */
package com.zennerix.activity.home.homestories;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.common.Person;
import com.zennerix.model.story.FriendStory;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.common.Timer;
import com.zennerix.view.common.CircularOutlineView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Locale;

public class FriendsMyStoryViewHolder extends RecyclerView.ViewHolder {

    // This is 3 hours; below this remaining time the streak end text is
    // shown in red
    final long TIME_DIFF_RED_MILLIS = 1000L * 60L * 60L * 3L;
    /**
     * Duration set on every fade animation the tick handler loads, replacing whatever duration the
     * anim resource declares.
     */
    final long MY_STORY_COUNT_ANIM_DURATION_MILLIS = 1000L;

    @BindView(R.id.story_cover_image)
    ImageView m_coverImage;
    @BindView(R.id.name_one_label)
    TextView m_nameOneLabel;
    @BindView(R.id.name_two_label)
    TextView m_nameTwoLabel;
    @BindView(R.id.story_cell_count_box)
    RelativeLayout m_countBox;
    @BindView(R.id.story_cell_count_text)
    TextView m_countText;
    @BindView(R.id.friend_story_cell_click_capture_view)
    FrameLayout m_clickCaptureView;
    @BindView(R.id.friend_story_creator_click_capture_view)
    FrameLayout m_creatorClickCaptureView;
    @BindView(R.id.profile_circular_view)
    CircularOutlineView m_circularOutlineView;
    @BindView(R.id.profile_icon_image_view)
    CircularImageView m_profileImageView;
    @BindView(R.id.add_button_layout)
    RelativeLayout m_addButtonLayout;
    @BindView(R.id.add_button)
    ImageButton m_addMyStoryButton;
    @BindView(R.id.star_image_view)
    ImageView m_starImageView;
    @BindView(R.id.star_text_view)
    TextView m_starTextView;
    @BindView(R.id.streak_end_text_view)
    TextView m_streakEndTextView;
    @BindView(R.id.remote_user_star_count_layout)
    RelativeLayout m_remoteUserStarLayout;
    @BindView(R.id.remote_user_star_text_view)
    TextView m_remoteUserStarTextView;

    int m_currentIndex;
    int m_currentStoryStreak;
    Date m_currentStreakEnd;
    /**
     * Phase flags for the tick cycle. resetUI clears m_nextShowStar, so each binding starts the
     * cycle from its first step.
     */
    boolean m_nextShowExtra;
    boolean m_nextShowStar;
    /**
     * Non-null only while the local-user rotation is running; resetUI stops it and drops the
     * reference.
     */
    Timer m_storyEndDisplayTimer;

    /**
     * Latest fade animations created by the tick handler, held so the next tick can cancel them
     * before loading fresh ones.
     */
    Animation m_fadeInAnimation;
    Animation m_fadeOutAnimation;
    Animation m_fadeAnimation2;

    public FriendsMyStoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returns the holder to a neutral state before each bind: zeroes the streak fields, hides and
     * de-animates the streak, star and remote-star views, and stops the timer. Stopping the timer
     * matters because its listener writes into this holder's views; left running, it would keep
     * animating whatever the recycled cell shows next.
     */
    public void resetUI() {
        m_currentStoryStreak = 0;
        m_currentStreakEnd = null;
        m_currentIndex = 0;
        m_nextShowStar = false;
        m_streakEndTextView.setVisibility(View.INVISIBLE);
        m_starImageView.setVisibility(View.INVISIBLE);
        m_starTextView.setVisibility(View.INVISIBLE);

        m_streakEndTextView.clearAnimation();
        m_starImageView.clearAnimation();
        m_starTextView.clearAnimation();
        m_addMyStoryButton.clearAnimation();

        m_remoteUserStarLayout.setVisibility(View.INVISIBLE);

        if (m_storyEndDisplayTimer != null) {
            m_storyEndDisplayTimer.stop();
            m_storyEndDisplayTimer = null;
        }
    }

    /**
     * Binds the cell to the signed-in user's own story. The cover comes from the account's profile
     * picture, and the second label reads watch or add depending on hasMyStoryItems. The streak
     * rotation only starts when myStoryStreakEnd lies in the future; otherwise only the add button
     * is shown.
     */
    public void updateUIWithLocalUserStory(Person localUser,
                                           boolean hasMyStoryItems, int myStoryStreak, Date myStoryStreakEnd,
                                           final int index) {

        resetUI();

        m_currentStoryStreak = myStoryStreak;
        m_currentStreakEnd = myStoryStreakEnd;
        m_currentIndex = index;

        m_countBox.setVisibility(View.INVISIBLE);

        Responses.Account myAccountInstance = UserData.getUserAccount();
        String myAccountProfilePic = null;
        if (myAccountInstance != null) {
            myAccountProfilePic = ImageUtil
                    .compatibleImageUrl(myAccountInstance.profile_pic);
        }
        // Only loads the cover when the account exists and its URL is non-empty. Otherwise the
        // cover image shows the placeholder.
        if (myAccountProfilePic != null && myAccountProfilePic.length() > 0) {
            ImageUtil.setProfilePic(myAccountInstance.id, m_coverImage,
                    myAccountProfilePic, R.drawable.no_image_icon);
        } else {
            // Cancelling first stops a still-pending Picasso load from an earlier binding of this
            // recycled view from replacing the placeholder.
            Picasso.with(itemView.getContext()).cancelRequest(m_coverImage);
            m_coverImage.setImageResource(R.drawable.no_image_icon);
        }
        m_nameTwoLabel.setText(itemView.getContext().getString(
                hasMyStoryItems ? R.string.watch_my_story : R.string.add_my_story));

        // Friend-only views are hidden, and the add button layout and button are shown as the
        // local user's controls.
        m_creatorClickCaptureView.setVisibility(View.INVISIBLE);
        m_profileImageView.setVisibility(View.INVISIBLE);
        m_circularOutlineView.setVisibility(View.INVISIBLE);
        m_addButtonLayout.setVisibility(View.VISIBLE);
        m_addMyStoryButton.setVisibility(View.VISIBLE);
        // Set true so the first tick takes the Add My Story to Timer branch.
        m_nextShowExtra = true;
        // The star count is written now while the view is still transparent; Locale.US keeps ASCII
        // digits whatever the device locale.
        m_starTextView.setText(String.format(Locale.US, "%d", myStoryStreak));

        Date currentDate = new Date();

        if (myStoryStreakEnd == null
                || myStoryStreakEnd.getTime() <= currentDate.getTime()) {
            // If streak end timer date is now or some point in the past, then
            // don't show the streak timer or star
            m_addMyStoryButton.setVisibility(View.VISIBLE);
        } else {

            // Re-reads the clock rather than reusing currentDate, so if the end passes between the
            // two reads, the timeDiff check below skips the rotation.
            long currentTimeMillis = (new Date()).getTime();
            long timeDiff = myStoryStreakEnd.getTime() - currentTimeMillis;

            if (timeDiff > 0) {
                // If timer end is in the future, then show the timer and star
                // with streak number


                m_starImageView.setVisibility(View.VISIBLE);
                // The three rotating views are made VISIBLE but fully transparent, so they keep
                // their layout space and stay unseen until a tick sets their alpha and animates
                // them. The add button starts opaque as the first thing shown.
                m_starImageView.setAlpha(0.0f);
                m_starTextView.setVisibility(View.VISIBLE);
                m_starTextView.setAlpha(0.0f);
                m_streakEndTextView.setVisibility(View.VISIBLE);
                m_streakEndTextView.setAlpha(0.0f);
                m_addMyStoryButton.setVisibility(View.VISIBLE);
                m_addMyStoryButton.setAlpha(1.0f);

                // Fills the countdown text and colour before the first tick reveals it.
                updateStreakEndText();

                final int displayTimeMillis = 3000;
                // Built with a displayTimeMillis of 3000; each onTimerTick advances the rotation
                // by one step. The listener captures this holder, which is why resetUI must stop
                // it.
                m_storyEndDisplayTimer = new Timer(displayTimeMillis,
                        new Timer.TimerTickListener() {
                            @Override
                            public void onTimerTick(Timer sender) {
                                // Cancels and detaches every animation from the previous tick
                                // first, so a step never starts while an earlier fade is still
                                // attached to the same view.
                                if (m_fadeAnimation2 != null) {
                                    m_fadeAnimation2.cancel();
                                }
                                if (m_fadeOutAnimation != null) {
                                    m_fadeOutAnimation.cancel();
                                }
                                if (m_fadeInAnimation != null) {
                                    m_fadeInAnimation.cancel();
                                }

                                m_streakEndTextView.clearAnimation();
                                m_streakEndTextView.setAnimation(null);

                                m_starImageView.clearAnimation();
                                m_starImageView.setAnimation(null);

                                m_starTextView.clearAnimation();
                                m_starTextView.setAnimation(null);

                                m_addMyStoryButton.clearAnimation();
                                m_addMyStoryButton.setAnimation(null);

                                // Phases are read before being flipped. m_nextShowExtra alternates
                                // every tick, while m_nextShowStar flips only on ticks where the
                                // extra phase was true. From a fresh bind (extra true, star false)
                                // this gives a four-tick cycle: tick 1 shows the countdown, tick 2
                                // the add button, tick 3 the star, tick 4 the add button, and tick
                                // 5 repeats tick 1.
                                boolean currentShowExtra = m_nextShowExtra;
                                m_nextShowExtra = !m_nextShowExtra;
                                boolean currentShowStar = m_nextShowStar;
                                m_fadeInAnimation = AnimationUtils.loadAnimation(
                                        itemView.getContext(),
                                        R.anim.fade_in_anim);
                                m_fadeInAnimation
                                        .setDuration(MY_STORY_COUNT_ANIM_DURATION_MILLIS);

                                m_fadeOutAnimation = AnimationUtils.loadAnimation(
                                        itemView.getContext(),
                                        R.anim.fade_out_anim);
                                m_fadeOutAnimation
                                        .setDuration(MY_STORY_COUNT_ANIM_DURATION_MILLIS);

                                if (currentShowExtra)
                                    m_nextShowStar = !m_nextShowStar;

                                if (currentShowExtra && !currentShowStar) {

                                    // Add My Story -> Timer
                                    updateStreakEndText();
                                    m_streakEndTextView.setAlpha(1.0f);
                                    m_starImageView.setAlpha(0.0f);
                                    m_starTextView.setAlpha(0.0f);

                                    m_streakEndTextView.startAnimation(m_fadeInAnimation);
                                    m_addMyStoryButton.startAnimation(m_fadeOutAnimation);

                                } else if (currentShowExtra && currentShowStar) {

                                    // Timer -> Star
                                    m_streakEndTextView.setAlpha(0.0f);
                                    // A second fade-in object is loaded because m_fadeInAnimation
                                    // already drives the star text; it is stored in
                                    // m_fadeAnimation2 so the next tick can cancel it.
                                    m_fadeAnimation2 = AnimationUtils.loadAnimation(
                                            itemView.getContext(),
                                            R.anim.fade_in_anim);
                                    m_fadeAnimation2
                                            .setDuration(MY_STORY_COUNT_ANIM_DURATION_MILLIS);
                                    m_starImageView.setAlpha(1.0f);
                                    m_starTextView.setAlpha(1.0f);

                                    m_starImageView.startAnimation(m_fadeAnimation2);
                                    m_starTextView.startAnimation(m_fadeInAnimation);
                                    m_addMyStoryButton.startAnimation(m_fadeOutAnimation);

                                } else {

                                    // Star -> Add My Story
                                    m_addMyStoryButton.startAnimation(m_fadeInAnimation);
                                    // Every even tick lands in this branch whichever view was
                                    // showing, so the star and countdown views are all faded out
                                    // while the add button fades back in.
                                    m_fadeAnimation2 = AnimationUtils.loadAnimation(
                                            itemView.getContext(),
                                            R.anim.fade_out_anim);
                                    m_fadeAnimation2
                                            .setDuration(MY_STORY_COUNT_ANIM_DURATION_MILLIS);
                                    m_starImageView.startAnimation(m_fadeOutAnimation);
                                    m_starTextView.startAnimation(m_fadeAnimation2);
                                    m_streakEndTextView.startAnimation(m_fadeOutAnimation);
                                }
                            }
                        });
                // Started only after every view's starting alpha has been set above.
                m_storyEndDisplayTimer.start();
            }
        }

    }

    /**
     * Writes the time remaining until m_currentStreakEnd into the streak text and colours it. A
     * null end only clears the text and leaves the previous colour in place.
     */
    private void updateStreakEndText() {
        if (m_currentStreakEnd == null) {
            m_streakEndTextView.setText("");

        } else {
            Date streakEndDate = m_currentStreakEnd;
            long currentTimeMillis = (new Date()).getTime();
            long timeDiff = streakEndDate.getTime() - currentTimeMillis;
            String timeString1 = FormattingUtil
                    .stringShortTimeLengthForInterval(timeDiff);
            m_streakEndTextView.setText(timeString1);

            // Red below 10,800,000 ms: with 2 h 59 min left the text is red, while at exactly 3 h
            // it stays green because the check is strictly less.
            if (timeDiff < TIME_DIFF_RED_MILLIS) {

                m_streakEndTextView.setTextColor(ContextCompat.getColor(
                        m_streakEndTextView.getContext(), R.color.pic_pocket_red));

            } else {

                m_streakEndTextView.setTextColor(ContextCompat.getColor(
                        m_streakEndTextView.getContext(),R.color.pic_pocket_green));
            }
        }
    }

    /**
     * Binds the cell to a friend's story. A blank story only hides the profile, add and count
     * views. A real one loads the thumbnail as the cover, shows the creator's profile picture and
     * click area, puts the username in the second label and shows the friend's streak count. No
     * timer is started here.
     */
    public void updateUIWithFriendStory(FriendStory story, int index) {

        resetUI();

        m_currentIndex = index;
        if (story.isBlank()) {

            m_profileImageView.setVisibility(View.INVISIBLE);
            m_circularOutlineView.setVisibility(View.INVISIBLE);
            m_addMyStoryButton.setVisibility(View.INVISIBLE);
            m_addButtonLayout.setVisibility(View.INVISIBLE);
            m_countBox.setVisibility(View.INVISIBLE);

        } else {
            m_countBox.setVisibility(View.INVISIBLE);
            Picasso.with(itemView.getContext()).load(story.getThumbPath())
                    .into(m_coverImage);

            m_profileImageView.setVisibility(View.VISIBLE);
            m_circularOutlineView.setVisibility(View.VISIBLE);
            m_addMyStoryButton.setVisibility(View.INVISIBLE);
            m_addButtonLayout.setVisibility(View.INVISIBLE);

            String profilePicString = ImageUtil
                    .compatibleImageUrl(story.profile_pic);
            ImageUtil.setProfilePic(story.account_fk,
                    m_profileImageView, profilePicString,
                    R.drawable.no_image_icon);

            m_creatorClickCaptureView.setVisibility(View.VISIBLE);

            // Adjust name labels
            m_nameOneLabel.setText("");
            m_nameTwoLabel.setText(story.username);
            m_countText.setText(String.valueOf(story.itemCount));

            // Only friend bindings show this layout; resetUI hides it again before the next bind.
            m_remoteUserStarLayout.setVisibility(View.VISIBLE);
            m_remoteUserStarTextView.setText(String.format(Locale.US, "%d", story.mystorystreak_count));
        }
    }


}
