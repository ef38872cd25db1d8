/*
 * Shows an alert on/off toggle that swaps two title views and two message views between an off
 * look and an on look. Binding attaches the toggle and pushes the stored state into it. A user
 * toggle stores the new state and cross-fades the views, while setAlertModeOn stores it and sets
 * the views without animation. The four animator fields hold the sets of the current fade so the
 * next update can cancel them first, and m_alertModeOn is the one state both paths read.
 */
package com.zennerix.view.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

/**
 * Custom preference for handling alert preferences and animations
 */
public class AlertCustomPreference extends Preference implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AlertCustomPreference";

    /**
     * All five views are bound again whenever onBindViewHolder receives a different holder.
     * m_alertBaseLayout is bound but never read in this class.
     */
    @BindView(R.id.alert_height_view) View m_alertBaseLayout;

    /**
     * Shown in place of m_alertTitleTextView when alert mode is on. The two swap between VISIBLE
     * and INVISIBLE, so the title row keeps its space either way.
     */
    @BindView(R.id.alert_on_title_laytout) RelativeLayout m_alertOnTitleLayout;
    @BindView(R.id.alert_title_label) TextView m_alertTitleTextView;
    /**
     * Shown when alert mode is off, and m_alertOnMessageTextView when it is on. The messages
     * switch to GONE, so the hidden one takes no height.
     */
    @BindView(R.id.alert_tip_label) TextView m_alertMessageTextView;
    @BindView(R.id.alert_on_tip_label) TextView m_alertOnMessageTextView;

    @BindView(R.id.alert_checkbox) ToggleButton m_alertCheckbox;

    /**
     * Holder the views were last bound from. It is compared by reference so ButterKnife.bind runs
     * only for a new holder.
     */
    RecyclerView.ViewHolder m_viewHolder;

    /**
     * Title fade sets: the fade-in targets whichever title view matches m_alertModeOn and the
     * fade-out targets the other. They are kept so updateAlertUIForState can cancel a fade that is
     * still running.
     */
    AnimatorSet m_fadeInAnimatorSet;
    AnimatorSet m_fadeOutAnimatorSet;

    /**
     * Same pair of fades for the two message views.
     */
    AnimatorSet m_textFadeInAnimatorSet;
    AnimatorSet m_textFadeOutAnimatorSet;

    /**
     * Stored state. It is kept even before any view is bound and is pushed into the toggle on
     * bind.
     */
    private boolean m_alertModeOn;

    public AlertCustomPreference(Context context) {
        super(context);
    }

    public AlertCustomPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        // The views are bound again whenever the list hands this preference a different holder.
        // Views found on a holder are reused while the same holder is bound.
        if (m_viewHolder != holder) {
            ButterKnife.bind(this, holder.itemView);
            m_viewHolder = holder;

            // set up checkbox listener
            m_alertCheckbox.setOnCheckedChangeListener(this);
            // The listener is attached first. If the toggle's current state differs from
            // m_alertModeOn, this fires onCheckedChanged and the views cross-fade into the stored
            // state.
            m_alertCheckbox.setChecked(m_alertModeOn);

        }
    }

    public void setAlertModeOn(final boolean alertModeOn) {

        m_alertModeOn = alertModeOn;

        // Before the first bind only the field is set. If the state differs, setChecked fires
        // onCheckedChanged and starts a fade; the non-animated update that follows cancels those
        // animators and sets the final visibilities at once.
        if (m_alertCheckbox != null) {
            m_alertCheckbox.setChecked(m_alertModeOn);

            updateAlertUIForState(false);
        }
    }

    private void updateAlertUIForState(final boolean animated) {

        // Any running fades are cancelled and dropped before new ones start, so two updates never
        // animate the same views against each other.
        if (m_fadeInAnimatorSet != null) {
            m_fadeInAnimatorSet.cancel();
            m_fadeInAnimatorSet = null;
        }

        if (m_fadeOutAnimatorSet != null) {
            m_fadeOutAnimatorSet.cancel();
            m_fadeOutAnimatorSet = null;
        }

        if (m_textFadeInAnimatorSet != null) {
            m_textFadeInAnimatorSet.cancel();
            m_textFadeInAnimatorSet = null;
        }

        if (m_textFadeOutAnimatorSet != null) {
            m_textFadeOutAnimatorSet.cancel();
            m_textFadeOutAnimatorSet = null;
        }

        if (!animated) {

            m_alertOnMessageTextView.setVisibility(m_alertModeOn ? View.VISIBLE : View.GONE);
            m_alertMessageTextView.setVisibility(m_alertModeOn ? View.GONE : View.VISIBLE);

            m_alertOnTitleLayout.setVisibility(m_alertModeOn ? View.VISIBLE : View.INVISIBLE);
            m_alertTitleTextView.setVisibility(m_alertModeOn ? View.INVISIBLE : View.VISIBLE);

        } else {
            // All four views are made visible so both sides can be seen while one fades in and the
            // other fades out. The listener on the title fade-in then hides the losing side.
            m_alertOnTitleLayout.setVisibility(View.VISIBLE);
            m_alertTitleTextView.setVisibility(View.VISIBLE);

            m_alertMessageTextView.setVisibility(View.VISIBLE);
            m_alertOnMessageTextView.setVisibility(View.VISIBLE);

            // The same fade resources are loaded twice, once for the titles and once for the text,
            // because setTarget on a set gives all its children one target.
            m_fadeInAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in_animator);
            m_fadeOutAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_out_animator);

            m_textFadeInAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in_animator);
            m_textFadeOutAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_out_animator);

            // Example: turning on fades the on-title layout and the on-message in and the plain
            // title and message out. Turning off swaps the targets.
            m_fadeInAnimatorSet.setTarget(m_alertModeOn ? m_alertOnTitleLayout : m_alertTitleTextView);
            m_fadeOutAnimatorSet.setTarget(m_alertModeOn ? m_alertTitleTextView: m_alertOnTitleLayout);

            m_textFadeInAnimatorSet.setTarget(m_alertModeOn ? m_alertOnMessageTextView : m_alertMessageTextView);
            m_textFadeOutAnimatorSet.setTarget(m_alertModeOn ? m_alertMessageTextView : m_alertOnMessageTextView);

            m_fadeInAnimatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // Reads m_alertModeOn when the fade ends, so the final visibilities match the
                    // latest state. It uses the same rules as the non-animated branch.
                    m_alertOnMessageTextView.setVisibility(m_alertModeOn ? View.VISIBLE : View.GONE);
                    m_alertMessageTextView.setVisibility(m_alertModeOn ? View.GONE : View.VISIBLE);

                    m_alertOnTitleLayout.setVisibility(m_alertModeOn ? View.VISIBLE : View.INVISIBLE);
                    m_alertTitleTextView.setVisibility(m_alertModeOn ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            m_fadeInAnimatorSet.start();
            m_fadeOutAnimatorSet.start();

            m_textFadeInAnimatorSet.start();
            m_textFadeOutAnimatorSet.start();

        }
    }

    /**
     * Row height in pixels is the base height dimension plus lineHeight times lineCount of
     * whichever message matches m_alertModeOn. Example: base 100 and an on-message with lineHeight
     * 40 on 3 lines gives 100 + 120 = 220 when on. Before the text views have a layout, their line
     * count is 0.
     */
    private float calculateRowHeight() {
        final float alertOnMessageHeight = m_alertOnMessageTextView.getLineHeight() * m_alertOnMessageTextView.getLineCount();
        final float alertMessageHeight = m_alertMessageTextView.getLineHeight() * m_alertMessageTextView.getLineCount();
        return getContext().getResources().getDimensionPixelSize(R.dimen.settings_alert_base_height_without_message) + (m_alertModeOn ? alertOnMessageHeight : alertMessageHeight);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Only the bound toggle updates the state. The change is animated, and nothing outside
        // this class is told.
        if (compoundButton == m_alertCheckbox) {

            m_alertModeOn = b;
            updateAlertUIForState(true);
        }
    }
}
