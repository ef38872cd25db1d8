/*
 * Lets the user pick how check-ins are contributed, using two toggles that act as a pair of radio
 * buttons and a spinner, plus a third toggle that stores a no-event upload setting in UserData.
 * The chosen Constants.AutoCheckInSettingType is held in one field. setAutoCheckinSettingType sets
 * it from outside. Toggle and spinner changes go through autoCheckInSettingTypeUpdated, which
 * stores the type, redraws through updateUiForSettingType and tells the registered listener. Views
 * are looked up on the first bind, the type must be set before that bind, and two flags drop
 * callbacks fired during initial setup.
 */
package com.zennerix.view.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.view.PPSpinner;
import com.zennerix.view.PPSpinnerAdapter;

/**
 * Custom preference for auto check-ins
 */
public class AutoCheckInCustomPreference extends Preference implements CompoundButton.OnCheckedChangeListener,
                                                                      AdapterView.OnItemSelectedListener,
                                                                      PPSpinner.PPSpinnerListener {
    private static final String TAG = "AutoCheckInCustomPreference";

    /**
     * The 'my events' and 'automatically' toggles. Whichever is on is disabled so a tap can't turn
     * it off, and checking one unchecks the other.
     */
    private ToggleButton m_contributeMyEventsCheckbox;
    private ToggleButton m_automaticallyContributeCheckbox;
    /**
     * Mirrors UserData's no-event upload setting: it is checked when that setting is "secret".
     */
    private ToggleButton m_noEventsOptionCheckbox;
    private TextView m_contributeTextView;

    private RelativeLayout m_contributeMyEventsLayout;
    private RelativeLayout m_automaticallyContributeLayout;

    private PPSpinner m_automaticallyContributeSpinner;
    /**
     * Current setting. updateUiForSettingType reads it, and it must not be null when that runs.
     */
    private Constants.AutoCheckInSettingType m_autoCheckinSettingType;

    private AutoCheckInCustomPreferenceListener m_autoCheckInPreferenceListener;

    /**
     * Views that get the highlight background for the selected option. The 'my events' one is the
     * label text view itself.
     */
    private View m_contributeMyEventsHighlightView;
    private View m_automaticallyHighlightView;

    /**
     * Each flag makes its listener drop its first callback from initial setup.
     */
    private boolean m_initialSpinnerInitialized;
    private boolean m_initialCheckInitialized;

    public AutoCheckInCustomPreference(Context context) {
        super(context);
    }

    public AutoCheckInCustomPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Told of each type change made through the toggles or the spinner.
     */
    public interface AutoCheckInCustomPreferenceListener {
        void onAutoCheckInSettingTypeUpdated(final Constants.AutoCheckInSettingType autoCheckInSettingType);
    }

    public void setAutoCheckInPreferenceListener(final AutoCheckInCustomPreferenceListener autoCheckInPreferenceListener) {
        m_autoCheckInPreferenceListener = autoCheckInPreferenceListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        // The toggle field is null until the first bind, so this block runs once and later binds
        // keep the views from the first holder. The same null check tells
        // setAutoCheckinSettingType whether any views exist yet.
        if (m_contributeMyEventsCheckbox == null) {

            m_contributeMyEventsCheckbox = (ToggleButton) holder.findViewById(R.id.contribute_my_events_checkbox);
            m_contributeMyEventsCheckbox.setOnCheckedChangeListener(this);

            m_automaticallyContributeCheckbox = (ToggleButton) holder.findViewById(R.id.auto_checkin_option_checkbox);
            m_automaticallyContributeCheckbox.setOnCheckedChangeListener(this);

            m_noEventsOptionCheckbox = (ToggleButton) holder.findViewById(R.id.no_events_option_checkbox);
            m_noEventsOptionCheckbox.setOnCheckedChangeListener(this);

            m_contributeTextView = (TextView) holder.findViewById(R.id.contribute_my_events_text);

            m_automaticallyContributeLayout = (RelativeLayout) holder.findViewById(R.id.auto_checkin_option_layout);
            m_contributeMyEventsLayout = (RelativeLayout) holder.findViewById(R.id.contribute_my_events_layout);

            m_contributeMyEventsHighlightView = m_contributeTextView;
            m_automaticallyHighlightView = holder.findViewById(R.id.auto_checking_spinner_only_layout);

            final String normalText = getContext().getString(R.string.preferences_auto_contribute_text);
            final String underlineText = getContext().getString(R.string.preferences_auto_contribute_text_underlined);

            // Example: with underlined text U and normal text N, the label reads "U N" with only U
            // underlined.
            final String finalString = "<u>" + underlineText + "</u> " + normalText;

            m_contributeTextView.setText(Html.fromHtml(finalString));
            m_contributeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on the label acts like checking the 'my events' toggle: setChecked
                    // fires onCheckedChanged, which selects the Mine type.
                    if (!m_contributeMyEventsCheckbox.isChecked()) {
                        m_contributeMyEventsCheckbox.setChecked(true);
                    }
                }
            });

            m_contributeTextView.setClickable(true);
            m_contributeTextView.setFocusable(true);

            m_automaticallyContributeSpinner = (PPSpinner) holder.findViewById(R.id.auto_checkin_option_spinner);
            // The spinner shows the automatic_contribute_sort_options strings. Position 0 maps to
            // MineAndFriends and any other position maps to All.
            final PPSpinnerAdapter autoContributeAdapter = new PPSpinnerAdapter(getContext(),
                    m_automaticallyContributeSpinner,
                    R.layout.spinner_view,
                    R.drawable.spinner_pointer_background_down,
                    R.drawable.spinner_pointer_background_up,
                    getContext().getResources().getStringArray(R.array.automatic_contribute_sort_options),
                    true,
                    R.color.dark_text,
                    true,
                    getContext().getResources().getDimensionPixelSize(R.dimen.preferences_text_size),
                    getContext().getResources().getDimensionPixelSize(R.dimen.preferences_text_size),
                    getContext().getString(R.string.sofiapro_regular),
                    getContext().getString(R.string.sofiapro_regular));

            m_automaticallyContributeSpinner.setAdapter(autoContributeAdapter);
            // Both listeners are attached so that picking the entry already selected also counts
            // as a choice.
            m_automaticallyContributeSpinner.setOnItemSelectedListener(this);
            m_automaticallyContributeSpinner.setSameItemSpinnerListener(this);

            // The toggles already carry this listener, so the setChecked calls inside may fire
            // onCheckedChanged, and the first such call only flips m_initialCheckInitialized. The
            // flag is then set anyway, so every later change is handled.
            updateUiForSettingType();
            m_initialCheckInitialized = true;
        }
    }

    public void setAutoCheckinSettingType(final Constants.AutoCheckInSettingType autoCheckinSettingType) {

        // Before the first bind this only stores the type, and the bind applies it. After the bind
        // the views are redrawn, and any setChecked call that changes a toggle goes through
        // onCheckedChanged and can reach the listener.
        m_autoCheckinSettingType = autoCheckinSettingType;

        if (m_contributeMyEventsCheckbox != null) {
            updateUiForSettingType();
        }
    }

    private void autoCheckInSettingTypeUpdated(final Constants.AutoCheckInSettingType autoCheckInSettingType) {

        // Central path for user changes: store, redraw, then notify. The redraw mostly finds the
        // toggles already in the wanted state, and setChecked with an unchanged state fires no
        // callback.
        m_autoCheckinSettingType = autoCheckInSettingType;
        updateUiForSettingType();

        if (m_autoCheckInPreferenceListener != null) {
            m_autoCheckInPreferenceListener.onAutoCheckInSettingTypeUpdated(m_autoCheckinSettingType);
        }
    }

    private void updateUiForSettingType() {

        // Switching on a null type throws NullPointerException, so the type must be set before the
        // first bind.
        switch (m_autoCheckinSettingType) {

            // None: both toggles are unchecked and enabled, and neither is highlighted.
            case AutoCheckInSettingTypeNone: {

                m_contributeMyEventsCheckbox.setChecked(false);
                m_contributeMyEventsCheckbox.setEnabled(true);
                m_contributeMyEventsHighlightView.setBackgroundColor(Color.TRANSPARENT);

                m_automaticallyContributeCheckbox.setChecked(false);
                m_automaticallyContributeCheckbox.setEnabled(true);
                m_automaticallyHighlightView.setBackgroundColor(Color.TRANSPARENT);

            } break;

            case AutoCheckInSettingTypeMine: {

                m_contributeMyEventsCheckbox.setChecked(true);
                m_contributeMyEventsCheckbox.setEnabled(false);
                m_contributeMyEventsHighlightView.setBackgroundResource(R.drawable.auto_checkin_custom_preference_background);

                m_automaticallyContributeCheckbox.setChecked(false);
                m_automaticallyContributeCheckbox.setEnabled(true);
                m_automaticallyHighlightView.setBackgroundColor(Color.TRANSPARENT);

            } break;

            case AutoCheckInSettingTypeMineAndFriends: {

                m_contributeMyEventsCheckbox.setChecked(false);
                m_contributeMyEventsCheckbox.setEnabled(true);
                m_contributeMyEventsHighlightView.setBackgroundColor(Color.TRANSPARENT);

                m_automaticallyContributeCheckbox.setChecked(true);
                m_automaticallyContributeCheckbox.setEnabled(false);
                m_automaticallyHighlightView.setBackgroundResource(R.drawable.auto_checkin_custom_preference_background);

                // The spinner is moved only when its entry differs from this type's entry. The
                // resulting selection callback, with the toggle already checked, maps position 0
                // back to MineAndFriends.
                if (!(m_automaticallyContributeSpinner.getSelectedItemPosition() == 0)) {
                    m_automaticallyContributeSpinner.setSelection(0);
                }

            } break;

            case AutoCheckInSettingTypeAll: {

                m_contributeMyEventsCheckbox.setChecked(false);
                m_contributeMyEventsCheckbox.setEnabled(true);
                m_contributeMyEventsHighlightView.setBackgroundColor(Color.TRANSPARENT);

                m_automaticallyContributeCheckbox.setChecked(true);
                m_automaticallyContributeCheckbox.setEnabled(false);
                m_automaticallyHighlightView.setBackgroundResource(R.drawable.auto_checkin_custom_preference_background);


                // Entry 1 stands for All.
                if (!(m_automaticallyContributeSpinner.getSelectedItemPosition() == 1)) {
                    m_automaticallyContributeSpinner.setSelection(1);
                }

            } break;

            default: break;
        }

        // Runs for every type. If the stored value changes the toggle, onCheckedChanged writes the
        // same value back to UserData.
        final String noEventOption = UserData.getNoEventUploadSetting();
        m_noEventsOptionCheckbox.setChecked("secret".equals(noEventOption));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The first change fired by the three toggles during the first bind is dropped. It updates
        // neither the type nor UserData.
        if (!m_initialCheckInitialized) {
            m_initialCheckInitialized = true;
            return;
        }

        // Unchecking either of these two toggles does nothing here. Code unchecks one only when
        // checking the other, and the checked one is disabled.
        if (compoundButton == m_contributeMyEventsCheckbox) {
            if (isChecked) {
                m_automaticallyContributeCheckbox.setChecked(false);
                m_automaticallyContributeCheckbox.setEnabled(true);

                m_contributeMyEventsCheckbox.setEnabled(false);

                m_automaticallyHighlightView.setBackgroundColor(Color.TRANSPARENT);

                m_contributeMyEventsHighlightView.setBackgroundResource(R.drawable.auto_checkin_custom_preference_background);

                autoCheckInSettingTypeUpdated(Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMine);
            }
        } else if (compoundButton == m_automaticallyContributeCheckbox) {
            if (isChecked) {
                m_contributeMyEventsCheckbox.setChecked(false);
                m_contributeMyEventsCheckbox.setEnabled(true);

                m_automaticallyContributeCheckbox.setEnabled(false);

                m_contributeMyEventsHighlightView.setBackgroundColor(Color.TRANSPARENT);

                m_automaticallyHighlightView.setBackgroundResource(R.drawable.auto_checkin_custom_preference_background);

                // The type follows the spinner: position 0 gives MineAndFriends and 1 gives All.
                autoCheckInSettingTypeUpdated(m_automaticallyContributeSpinner.getSelectedItemPosition() == 0 ?
                                                                    Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends :
                                                                    Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll);
            }
        } else if (compoundButton == m_noEventsOptionCheckbox) {

            // Stored as "secret" when checked and "my_gallery" when not. updateUiForSettingType
            // tests only for "secret".
            if (isChecked) {
                UserData.setNoEventUploadSetting("secret");
            } else {
                UserData.setNoEventUploadSetting("my_gallery");
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        if (adapterView == m_automaticallyContributeSpinner) {

            // The spinner reports its first selection on its own after setAdapter, and that report
            // is dropped.
            if (!m_initialSpinnerInitialized) {
                m_initialSpinnerInitialized = true;
                return;
            }

            // force check of auto contribute
            if (!m_automaticallyContributeCheckbox.isChecked()) {
                m_automaticallyContributeCheckbox.setChecked(true);
            } else {
                autoCheckInSettingTypeUpdated( position == 0 ?
                        Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends :
                        Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        // DO NOT ACT HERE
    }

    /**
     * PPSpinner calls this when the entry already selected is picked again, which a Spinner's
     * onItemSelected doesn't report. It follows onItemSelected's rules but never sets
     * m_initialSpinnerInitialized, so it ignores picks until that first selection has been
     * dropped.
     */
    @Override
    public void onSameItemSelected(final AdapterView<?> adapterView, final View view, int position, long id) {

        if (adapterView == m_automaticallyContributeSpinner) {

            if (!m_initialSpinnerInitialized) {
                return;
            }

            // force check of auto contribute
            if (!m_automaticallyContributeCheckbox.isChecked()) {
                m_automaticallyContributeCheckbox.setChecked(true);
            } else {
                autoCheckInSettingTypeUpdated( position == 0 ?
                        Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends :
                        Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll);
            }

        }
    }
}
