/*
 * Binds a biometric on/off toggle to a stored boolean and shows optional instruction text in the
 * message view. State set from outside, by setBiometricModeOn or on bind, goes into the toggle
 * with the listener detached. As a result, only user toggles reach onCheckedChanged, which stores
 * the state and notifies the BiometricAuthPreferenceListener. The instruction text is stored and
 * written to the message view once one is bound and the text is non-empty.
 */
package com.zennerix.view.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

/**
 * Custom preference for handling biometric auth preferences
 */
public class BiometricAuthCustomPreference extends Preference implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "BiometricAuthCustomPreference";

    /**
     * Told of each change the user makes on the toggle.
     */
    public interface BiometricAuthPreferenceListener {
        void onBiometricAuthSettingUpdated(final boolean biometricModeOn);
    }

    @BindView(R.id.biometric_title_label) TextView m_biometricTitleTextView;
    @BindView(R.id.biometric_tip_label) TextView m_biometricMessageTextView;
    @BindView(R.id.biometric_on_tip_label) TextView m_biometricOnMessageTextView;
    @BindView(R.id.biometric_checkbox) ToggleButton m_biometricCheckbox;

    private boolean m_biometricModeOn;
    /**
     * Kept so that a later bind can show text that was set before the views existed.
     */
    private String m_instructionText;
    private BiometricAuthPreferenceListener m_listener;

    public BiometricAuthCustomPreference(Context context) {
        super(context);
    }

    public BiometricAuthCustomPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setBiometricAuthPreferenceListener(final BiometricAuthPreferenceListener listener) {
        m_listener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        // The views are bound again whenever the list hands this preference a different holder.
        if (m_biometricCheckbox != holder.findViewById(R.id.biometric_checkbox)) {
            ButterKnife.bind(this, holder.itemView);

            // set up checkbox listener; a holder bound before still has it, so it is detached first
            m_biometricCheckbox.setOnCheckedChangeListener(null);
            m_biometricCheckbox.setChecked(m_biometricModeOn);
            m_biometricCheckbox.setOnCheckedChangeListener(this);
            // Applies any instruction text stored before this bind.
            updateBiometricUIForState(false);
        }
    }

    public void setBiometricModeOn(final boolean biometricModeOn) {

        m_biometricModeOn = biometricModeOn;

        if (m_biometricCheckbox != null) {
            // Detaching the listener around setChecked keeps a change made by code from calling
            // the listener back.
            m_biometricCheckbox.setOnCheckedChangeListener(null);
            m_biometricCheckbox.setChecked(m_biometricModeOn);
            m_biometricCheckbox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        // m_biometricCheckbox is set on bind; before then the bind applies the state.
        if (m_biometricCheckbox != null) {
            m_biometricCheckbox.setEnabled(enabled);
        }
    }

    public void setBiometricInstructionText(final String instructionText) {

        m_instructionText = instructionText;
        updateBiometricUIForState(true);
    }

    /**
     * Animated and non-animated calls both only replace the message text. Null or empty text
     * leaves the view's current text as it is.
     */
    private void updateBiometricUIForState(final boolean animated) {

        if (m_biometricMessageTextView != null && !TextUtils.isEmpty(m_instructionText)) {
            m_biometricMessageTextView.setText(m_instructionText);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {

        if (compoundButton == m_biometricCheckbox) {

            // Only user taps arrive here, since setChecked calls made by code run with the
            // listener detached.
            m_biometricModeOn = b;
            updateBiometricUIForState(true);

            if (m_listener != null) {
                m_listener.onBiometricAuthSettingUpdated(m_biometricModeOn);
            }
        }
    }
}
