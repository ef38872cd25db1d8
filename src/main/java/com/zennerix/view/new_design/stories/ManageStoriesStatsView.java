/*
 * Displays a stats bar of eight story counters (video, audio, music, influencer, sent, received,
 * declined and expired), each with a count label, an icon and a containing layout, all inflated
 * from one layout and bound by ButterKnife. Callers push numbers through the count setters and
 * filter flags through setItemsActive. showStatsView and hideStatsView then fade the count labels
 * in or out with staggered animator sets. The complete-items mode flag decides whether the
 * sent/received pair or the declined/expired pair is shown, so it must be set before show or hide
 * is called. Tapping an item's button flips its active flag, dims or restores its icon, and
 * notifies the Listener, which can read the flags back through the is*Active getters.
 */
package com.zennerix.view.new_design.stories;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

import java.util.Locale;

public class ManageStoriesStatsView extends RelativeLayout {

    private static final String TAG = "ManageStoriesStatsView";

    /**
     * Callback fired after a tap toggles any one of the eight active flags. It gets this view so
     * the receiver can query every is*Active getter; setItemsActive does not fire it.
     */
    public interface Listener {
        void onStatsActiveStateUpdated(ManageStoriesStatsView view);
    }

    /**
     * May be null; every click handler checks for null before calling it.
     */
    private Listener m_listener;

    /**
     * ButterKnife fills these package-private fields in init, after the layout has been inflated
     * into this view.
     */
    @BindView(R.id.audio_count_text_view)
    TextView m_audioCountTextView;

    @BindView(R.id.audio_stat_layout)
    RelativeLayout m_audioStatLayout;

    @BindView(R.id.audio_icon)
    ImageView m_audioIcon;

    @BindView(R.id.sent_count_text_view)
    TextView m_sentCountTextView;

    @BindView(R.id.sent_stat_layout)
    RelativeLayout m_sentStatLayout;

    @BindView(R.id.sent_icon)
    ImageView m_sentIcon;

    @BindView(R.id.received_count_text_view)
    TextView m_receivedCountTextView;

    @BindView(R.id.received_stat_layout)
    RelativeLayout m_receivedStatLayout;

    @BindView(R.id.received_icon)
    ImageView m_receivedIcon;

    @BindView(R.id.influencer_count_text_view)
    TextView m_influencerCountTextView;

    @BindView(R.id.influencer_stat_layout)
    RelativeLayout m_influencerStatLayout;

    @BindView(R.id.influencer_icon)
    ImageView m_influencerIcon;

    @BindView(R.id.video_count_text_view)
    TextView m_videoCountTextView;

    @BindView(R.id.video_stat_layout)
    RelativeLayout m_videoStatLayout;

    @BindView(R.id.video_icon)
    ImageView m_videoIcon;

    @BindView(R.id.music_count_text_view)
    TextView m_musicCountTextView;

    @BindView(R.id.music_stat_layout)
    RelativeLayout m_musicStatLayout;

    @BindView(R.id.music_icon)
    ImageView m_musicIcon;

    @BindView(R.id.declined_count_text_view)
    TextView m_declinedCountTextView;

    @BindView(R.id.declined_stat_layout)
    RelativeLayout m_declinedStatLayout;

    @BindView(R.id.declined_icon)
    ImageView m_declinedIcon;

    @BindView(R.id.expired_count_text_view)
    TextView m_expiredCountTextView;

    @BindView(R.id.expired_stat_layout)
    RelativeLayout m_expiredStatLayout;

    @BindView(R.id.expired_icon)
    ImageView m_expiredIcon;

    @BindView(R.id.stats_items_layout)
    LinearLayout m_statsItemsLayout;

    /**
     * Set true at the start of showStatsView and false at the start of hideStatsView; the hide
     * animation's end callback reads it so it does not hide a view that was shown again in the
     * meantime.
     */
    private boolean m_showing;

    /**
     * One set per counter, inflated fresh on each animated show or hide and set back to null when
     * cancelled. The pair that the current mode skips stays null, which is why isSetStarted
     * tolerates null.
     */
    AnimatorSet m_sentAnimatorSet;
    AnimatorSet m_receivedAnimatorSet;
    AnimatorSet m_influencersAnimatorSet;
    AnimatorSet m_audioAnimatorSet;
    AnimatorSet m_videoAnimatorSet;
    AnimatorSet m_musicAnimatorSet;
    AnimatorSet m_declinedAnimatorSet;
    AnimatorSet m_expiredAnimatorSet;

    private boolean m_animating;

    /**
     * Defaults to false, meaning declined/expired are shown; true shows sent/received instead.
     * Changing it has no visible effect until the next showStatsView or hideStatsView.
     */
    private boolean m_completeItemsMode;

    /**
     * All eight start true in init; a false flag only dims the matching icon to half alpha and is
     * reported through the getters.
     */
    private boolean m_sentActive;
    private boolean m_recvActive;
    private boolean m_influencerActive;
    private boolean m_audioActive;
    private boolean m_videoActive;
    private boolean m_musicActive;
    private boolean m_declinedActive;
    private boolean m_expiredActive;

    /**
     * Last value passed to each count setter, mirrored as text into the matching label.
     */
    private int m_sentCount;
    private int m_recvCount;
    private int m_influencerCount;
    private int m_audioCount;
    private int m_videoCount;
    private int m_musicCount;
    private int m_declinedCount;
    private int m_expiredCount;

    public ManageStoriesStatsView(Context context) {
        this(context, null);
    }

    public ManageStoriesStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so init runs exactly once for each construction
     * path.
     */
    public ManageStoriesStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this view
     * before ButterKnife.bind searches for the ids; binding first would leave the fields null.
     * Icon alpha is not refreshed here, so icons keep the layout's alpha until setItemsActive or a
     * tap.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.manage_stories_stats_view, this, true);

        ButterKnife.bind(this);

        m_audioActive = true;
        m_videoActive = true;
        m_musicActive = true;
        m_declinedActive = true;
        m_expiredActive = true;
        m_sentActive = true;
        m_recvActive = true;
        m_influencerActive = true;
    }

    /**
     * Only stores the flag; show and hide branch on it later.
     */
    public void setCompleteItemsMode(boolean completeItems) {
        m_completeItemsMode = completeItems;
    }

    /**
     * Besides the flag, reports true while any counter set has started. Animator.isStarted is
     * already true during a set's start delay, so a staggered fade counts as running from the
     * moment it is started.
     */
    public boolean isAnimating() {
        return m_animating
                || isSetStarted(m_videoAnimatorSet)
                || isSetStarted(m_audioAnimatorSet)
                || isSetStarted(m_musicAnimatorSet)
                || isSetStarted(m_influencersAnimatorSet)
                || isSetStarted(m_sentAnimatorSet)
                || isSetStarted(m_receivedAnimatorSet)
                || isSetStarted(m_declinedAnimatorSet)
                || isSetStarted(m_expiredAnimatorSet);
    }

    /**
     * Returns false for sets never created or cleared by a cancel.
     */
    private static boolean isSetStarted(AnimatorSet set) {
        return set != null && set.isStarted();
    }

    /**
     * Cancels any running fade, optionally fades the visible count labels back in, then makes the
     * view, the shared icons and the mode's pair of stat layouts visible.
     */
    public void showStatsView(boolean animated) {
        // Set before the cancels below. Cancelling a running hide makes Android call its
        // onAnimationEnd, and that callback must already see m_showing as true, or it would hide
        // the view.
        m_showing = true;

        if (m_videoAnimatorSet != null) {
            m_videoAnimatorSet.cancel();
            m_videoAnimatorSet = null;
        }
        if (m_audioAnimatorSet != null) {
            m_audioAnimatorSet.cancel();
            m_audioAnimatorSet = null;
        }
        if (m_musicAnimatorSet != null) {
            m_musicAnimatorSet.cancel();
            m_musicAnimatorSet = null;
        }
        if (m_influencersAnimatorSet != null) {
            m_influencersAnimatorSet.cancel();
            m_influencersAnimatorSet = null;
        }
        if (m_sentAnimatorSet != null) {
            m_sentAnimatorSet.cancel();
            m_sentAnimatorSet= null;
        }
        if (m_receivedAnimatorSet != null) {
            m_receivedAnimatorSet.cancel();
            m_receivedAnimatorSet= null;
        }
        if (m_declinedAnimatorSet != null) {
            m_declinedAnimatorSet.cancel();
            m_declinedAnimatorSet= null;
        }
        if (m_expiredAnimatorSet != null) {
            m_expiredAnimatorSet.cancel();
            m_expiredAnimatorSet= null;
        }

        if (animated) {
            // Only the labels that will animate are zeroed; the pair the mode hides keeps its
            // alpha. The in-animation then raises each label from this starting point.
            m_videoCountTextView.setAlpha(0.0f);
            m_audioCountTextView.setAlpha(0.0f);
            m_musicCountTextView.setAlpha(0.0f);
            m_influencerCountTextView.setAlpha(0.0f);
            if (m_completeItemsMode) {
                m_sentCountTextView.setAlpha(0.0f);
                m_receivedCountTextView.setAlpha(0.0f);
            } else {
                m_declinedCountTextView.setAlpha(0.0f);
                m_expiredCountTextView.setAlpha(0.0f);
            }

            // Every counter needs its own inflated set because setTarget binds a set to one view.
            // Start delays give a cascade: video 0 ms, audio 50, music 100, sent or declined 150,
            // received or expired 200, influencer 250.
            m_videoAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
            m_audioAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
            m_musicAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
            m_influencersAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
            m_videoAnimatorSet.setTarget(m_videoCountTextView);
            m_audioAnimatorSet.setTarget(m_audioCountTextView);
            m_audioAnimatorSet.setStartDelay(50);
            m_musicAnimatorSet.setTarget(m_musicCountTextView);
            m_musicAnimatorSet.setStartDelay(100);
            m_influencersAnimatorSet.setTarget(m_influencerCountTextView);
            m_influencersAnimatorSet.setStartDelay(250);

            m_videoAnimatorSet.start();
            m_audioAnimatorSet.start();
            m_musicAnimatorSet.start();
            m_influencersAnimatorSet.start();

            // Only the pair that matches the mode is animated; the other pair's fields stay null
            // after the cancels above.
            if (m_completeItemsMode) {
                m_sentAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
                m_receivedAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
                m_sentAnimatorSet.setTarget(m_sentCountTextView);
                m_sentAnimatorSet.setStartDelay(150);
                m_receivedAnimatorSet.setTarget(m_receivedCountTextView);
                m_receivedAnimatorSet.setStartDelay(200);
                m_sentAnimatorSet.start();
                m_receivedAnimatorSet.start();
            } else {
                m_declinedAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
                m_expiredAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_in);
                m_declinedAnimatorSet.setTarget(m_declinedCountTextView);
                m_declinedAnimatorSet.setStartDelay(150);
                m_expiredAnimatorSet.setTarget(m_expiredCountTextView);
                m_expiredAnimatorSet.setStartDelay(200);
                m_declinedAnimatorSet.start();
                m_expiredAnimatorSet.start();
            }
        } else {
            // Without animation all eight labels are shown fully opaque at once, including the
            // pair that is about to be made invisible, so a later mode switch finds them ready.
            m_videoCountTextView.setAlpha(1.0f);
            m_audioCountTextView.setAlpha(1.0f);
            m_musicCountTextView.setAlpha(1.0f);
            m_declinedCountTextView.setAlpha(1.0f);
            m_expiredCountTextView.setAlpha(1.0f);
            m_sentCountTextView.setAlpha(1.0f);
            m_receivedCountTextView.setAlpha(1.0f);
            m_influencerCountTextView.setAlpha(1.0f);
        }

        // Needed because a finished hide leaves the whole view INVISIBLE.
        setVisibility(VISIBLE);

        // An animated hide makes every icon INVISIBLE, so these four shared icons are restored on
        // every show.
        m_videoIcon.setVisibility(VISIBLE);
        m_audioIcon.setVisibility(VISIBLE);
        m_musicIcon.setVisibility(VISIBLE);
        m_influencerIcon.setVisibility(VISIBLE);

        // The unused pair is made INVISIBLE rather than GONE, so its space in the layout stays
        // reserved and the other items do not shift when the mode changes.
        if (m_completeItemsMode) {
            m_expiredStatLayout.setVisibility(INVISIBLE);
            m_declinedStatLayout.setVisibility(INVISIBLE);
            m_sentStatLayout.setVisibility(VISIBLE);
            m_receivedStatLayout.setVisibility(VISIBLE);
            m_sentIcon.setVisibility(VISIBLE);
            m_receivedIcon.setVisibility(VISIBLE);
        } else {
            m_sentStatLayout.setVisibility(INVISIBLE);
            m_receivedStatLayout.setVisibility(INVISIBLE);
            m_expiredStatLayout.setVisibility(VISIBLE);
            m_declinedStatLayout.setVisibility(VISIBLE);
            m_expiredIcon.setVisibility(VISIBLE);
            m_declinedIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Cancels any running fade, then either fades the count labels out in the same staggered order
     * as the show and hides the icons at once, or hides the whole view at once.
     */
    public void hideStatsView(boolean animated) {
        // Cleared before cancelling, mirroring showStatsView, so the end callback below reads the
        // final state.
        m_showing = false;

        if (m_videoAnimatorSet != null) {
            m_videoAnimatorSet.cancel();
            m_videoAnimatorSet = null;
        }
        if (m_audioAnimatorSet != null) {
            m_audioAnimatorSet.cancel();
            m_audioAnimatorSet = null;
        }
        if (m_musicAnimatorSet != null) {
            m_musicAnimatorSet.cancel();
            m_musicAnimatorSet = null;
        }
        if (m_influencersAnimatorSet != null) {
            m_influencersAnimatorSet.cancel();
            m_influencersAnimatorSet = null;
        }
        if (m_sentAnimatorSet != null) {
            m_sentAnimatorSet.cancel();
            m_sentAnimatorSet= null;
        }
        if (m_receivedAnimatorSet != null) {
            m_receivedAnimatorSet.cancel();
            m_receivedAnimatorSet= null;
        }
        if (m_declinedAnimatorSet != null) {
            m_declinedAnimatorSet.cancel();
            m_declinedAnimatorSet= null;
        }
        if (m_expiredAnimatorSet != null) {
            m_expiredAnimatorSet.cancel();
            m_expiredAnimatorSet= null;
        }

        if (animated) {
            // Unlike the show path, no alpha is preset here; each out-animation runs on the
            // label's current state.
            m_videoAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
            m_audioAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
            m_musicAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
            m_influencersAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
            m_videoAnimatorSet.setTarget(m_videoCountTextView);
            m_audioAnimatorSet.setTarget(m_audioCountTextView);
            m_musicAnimatorSet.setTarget(m_musicCountTextView);
            m_influencersAnimatorSet.setTarget(m_influencerCountTextView);
            m_audioAnimatorSet.setStartDelay(50);
            m_musicAnimatorSet.setStartDelay(100);
            m_influencersAnimatorSet.setStartDelay(250);

            m_videoAnimatorSet.start();
            m_audioAnimatorSet.start();
            m_musicAnimatorSet.start();
            m_influencersAnimatorSet.start();

            // As in the show path, only the pair for the current mode is faded.
            if (m_completeItemsMode) {
                m_sentAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
                m_receivedAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
                m_sentAnimatorSet.setTarget(m_sentCountTextView);
                m_sentAnimatorSet.setStartDelay(150);
                m_receivedAnimatorSet.setTarget(m_receivedCountTextView);
                m_receivedAnimatorSet.setStartDelay(200);
                m_sentAnimatorSet.start();
                m_receivedAnimatorSet.start();
            } else {
                m_declinedAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
                m_expiredAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.manage_story_count_out);
                m_declinedAnimatorSet.setTarget(m_declinedCountTextView);
                m_declinedAnimatorSet.setStartDelay(150);
                m_expiredAnimatorSet.setTarget(m_expiredCountTextView);
                m_expiredAnimatorSet.setStartDelay(200);
                m_declinedAnimatorSet.start();
                m_expiredAnimatorSet.start();
            }

            // Icons are hidden at once rather than faded, so only the numbers animate out;
            // showStatsView restores them.
            m_videoIcon.setVisibility(INVISIBLE);
            m_audioIcon.setVisibility(INVISIBLE);
            m_musicIcon.setVisibility(INVISIBLE);
            m_declinedIcon.setVisibility(INVISIBLE);
            m_expiredIcon.setVisibility(INVISIBLE);
            m_sentIcon.setVisibility(INVISIBLE);
            m_receivedIcon.setVisibility(INVISIBLE);
            m_influencerIcon.setVisibility(INVISIBLE);

            // The influencer animation has the longest delay, so hide the whole view once it ends
            // unless the view was shown again in the meantime.
            m_influencersAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A show that arrives mid-fade cancels this set, which still triggers
                    // onAnimationEnd; because m_showing is already true then, the view stays
                    // visible.
                    if (!m_showing) {
                        setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Without animation the view is hidden at once; icons and label alpha are left as they
            // were.
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces all eight flags at once and refreshes every icon. Note the parameter order (video,
     * audio, music, declined, expired, influencer, sent, recv) differs from the field order. The
     * listener is not notified, since the caller already knows the new state.
     */
    public void setItemsActive(final boolean videoActive, final boolean audioActive, final boolean musicActive,
                               final boolean declinedActive, final boolean expiredActive, final boolean influencerActive,
                               final boolean sentActive, final boolean recvActive) {
        m_videoActive = videoActive;
        m_audioActive = audioActive;
        m_musicActive = musicActive;
        m_declinedActive = declinedActive;
        m_expiredActive = expiredActive;
        m_sentActive = sentActive;
        m_recvActive = recvActive;
        m_influencerActive = influencerActive;

        // Each helper sets only its own icon's alpha, so the order of these calls does not matter.
        updateVideoActiveUI();
        updateAudioActiveUI();
        updateMusicActiveUI();
        updateDeclinedActiveUI();
        updateExpiredActiveUI();
        updateSentActiveUI();
        updateReceivedActiveUI();
        updateInfluencerActiveUI();
    }

    /**
     * Formatting with Locale.US keeps the digits ASCII whatever the device locale; "%d" adds no
     * grouping, so 12345 shows as "12345" and -3 as "-3". Setting a count does not animate the
     * label.
     */
    public void setVideoCount(final int count) {
        m_videoCount = count;
        m_videoCountTextView.setText(String.format(Locale.US, "%d", m_videoCount));
    }

    public void setAudioCount(final int count) {
        m_audioCount = count;
        m_audioCountTextView.setText(String.format(Locale.US, "%d", m_audioCount));
    }

    public void setMusicCount(final int count) {
        m_musicCount = count;
        m_musicCountTextView.setText(String.format(Locale.US, "%d", m_musicCount));
    }

    public void setDeclinedCount(final int count) {
        m_declinedCount = count;
        m_declinedCountTextView.setText(String.format(Locale.US, "%d", m_declinedCount));
    }

    public void setExpiredCount(final int count) {
        m_expiredCount = count;
        m_expiredCountTextView.setText(String.format(Locale.US, "%d", m_expiredCount));
    }

    public void setSentCount(final int count) {
        m_sentCount = count;
        m_sentCountTextView.setText(String.format(Locale.US, "%d", m_sentCount));
    }

    public void setRecvCount(final int count) {
        m_recvCount = count;
        m_receivedCountTextView.setText(String.format(Locale.US, "%d", m_recvCount));
    }

    public void setInfluencerCount(final int count) {
        m_influencerCount = count;
        m_influencerCountTextView.setText(String.format(Locale.US, "%d", m_influencerCount));
    }

    /**
     * An active flag gives alpha 1.0 and an inactive one gives 0.5; the other seven helpers follow
     * the same rule for their own icon.
     */
    private void updateVideoActiveUI() {
        m_videoIcon.setAlpha(m_videoActive ? 1.0f : 0.5f);
    }

    private void updateAudioActiveUI() {
        m_audioIcon.setAlpha(m_audioActive ? 1.0f : 0.5f);
    }

    private void updateMusicActiveUI() {
        m_musicIcon.setAlpha(m_musicActive ? 1.0f : 0.5f);
    }

    private void updateDeclinedActiveUI() {
        m_declinedIcon.setAlpha(m_declinedActive ? 1.0f : 0.5f);
    }

    private void updateExpiredActiveUI() {
        m_expiredIcon.setAlpha(m_expiredActive ? 1.0f : 0.5f);
    }

    private void updateSentActiveUI() {
        m_sentIcon.setAlpha(m_sentActive ? 1.0f : 0.5f);
    }

    private void updateReceivedActiveUI() {
        m_receivedIcon.setAlpha(m_recvActive ? 1.0f : 0.5f);
    }

    private void updateInfluencerActiveUI() {
        m_influencerIcon.setAlpha(m_influencerActive ? 1.0f : 0.5f);
    }

    /**
     * Plain getters; a Listener reads these after a tap to build its filter.
     */
    public boolean isVideoActive() {
        return m_videoActive;
    }

    public boolean isAudioActive() {
        return m_audioActive;
    }

    public boolean isMusicActive() {
        return m_musicActive;
    }

    public boolean isDeclinedActive() {
        return m_declinedActive;
    }

    public boolean isExpiredActive() {
        return m_expiredActive;
    }

    public boolean isSentActive() {
        return m_sentActive;
    }

    public boolean isReceivedActive() {
        return m_recvActive;
    }

    public boolean isInfluencerActive() {
        return m_influencerActive;
    }

    /**
     * Each tap flips the flag, so two taps restore it. For example, active true becomes false and
     * the icon drops to 0.5 alpha, then the listener is told. The seven handlers below follow the
     * same three steps for their own flag.
     */
    @OnClick(R.id.video_button)
    public void onVideoButtonClicked(final View view) {
        m_videoActive = !m_videoActive;
        updateVideoActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Same toggle, refresh and notify sequence, applied to the audio flag and icon.
     */
    @OnClick(R.id.audio_button)
    public void onAudioButtonClicked(final android.view.View view) {
        m_audioActive = !m_audioActive;
        updateAudioActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Toggles the music flag, then refreshes its icon and notifies.
     */
    @OnClick(R.id.music_button)
    public void onMusicButtonClicked(final android.view.View view) {
        m_musicActive = !m_musicActive;
        updateMusicActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Toggles the declined flag even when complete-items mode has made its layout invisible.
     */
    @OnClick(R.id.declined_button)
    public void onDeclinedButtonClicked(final android.view.View view) {
        m_declinedActive = !m_declinedActive;
        updateDeclinedActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Toggles the expired flag, then refreshes its icon and notifies.
     */
    @OnClick(R.id.expired_button)
    public void onExpiredButtonClicked(final android.view.View view) {
        m_expiredActive = !m_expiredActive;
        updateExpiredActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Toggles the sent flag even when its layout is hidden in the default mode.
     */
    @OnClick(R.id.sent_button)
    public void onSentButtonClicked(final android.view.View view) {
        m_sentActive = !m_sentActive;
        updateSentActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * The received button drives m_recvActive, which isReceivedActive reports.
     */
    @OnClick(R.id.received_button)
    public void onReceivedButtonClicked(final android.view.View view) {
        m_recvActive = !m_recvActive;
        updateReceivedActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

    /**
     * Toggles the influencer flag, then refreshes its icon and notifies.
     */
    @OnClick(R.id.influencer_button)
    public void onInfluencerButtonClicked(final android.view.View view) {
        m_influencerActive = !m_influencerActive;
        updateInfluencerActiveUI();
        if (m_listener != null) {
            m_listener.onStatsActiveStateUpdated(this);
        }
    }

}
