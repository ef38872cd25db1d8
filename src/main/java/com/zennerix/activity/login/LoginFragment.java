/*
 * Shows the login start screen. A timer waits two seconds and then slides the logo down toward the
 * sign-in area while the bottom buttons fade in. The timer is started in onStart only until the
 * animation has run, and it is cancelled in onStop. Sign-in and sign-up clicks are forwarded to
 * m_listener. A hidden environment spinner selects the saved environment, and any selection stores
 * the value and restarts NetworkManager.
 */
package com.zennerix.activity.login;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.NetworkManager;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.util.MainThreadTimerTask;

import java.util.Timer;

public class LoginFragment extends BaseLoginFragment implements AdapterView.OnItemSelectedListener
{
    /**
     * In milliseconds: 2 × 1000 = 2000, so the intro waits two seconds after onStart.
     */
    private static final long SPLASH_DELAY                  = 2 * 1000;
    private static final long TRANSITION_ANIMATION_DURATION = 1000;

    private Timer m_splashTimer;
    /**
     * Set only at the end of the splash task. A stop before then cancels the timer, and the next
     * onStart schedules it again.
     */
    private boolean m_doneIntroAnimation;

    @BindView(R.id.animated_logo)
    View m_animatedLogoV;

    @BindView(R.id.sign_in_with_layout)
    LinearLayout m_signInWithLayout;

    @BindView(R.id.bottom_buttons_layout)
    LinearLayout m_bottomButtonsLayout;

    @BindView(R.id.signin_button)
    Button m_signInButton;

    @BindView(R.id.signup_button)
    Button m_signUpButton;

    @BindView(R.id.environment_spinner)
    Spinner m_environmentSpinner;

//region Lifecycle Methods
    public static LoginFragment newInstance()
    {
        LoginFragment ret = new LoginFragment();
        return ret;
    }

    @Override
    protected int getLayoutId()
    {
        return  R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // INVISIBLE rather than GONE, so the layout keeps its position and its getTop() is valid
        // when the splash task places the logo.
        m_signInWithLayout.setVisibility(View.INVISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.prefs_environmentsValues, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_environmentSpinner.setAdapter(adapter);
        m_environmentSpinner.setOnItemSelectedListener(this);
        // The spinner is filled and wired but stays hidden.
        m_environmentSpinner.setVisibility(View.GONE);

        String defaultEnvValue = UserData.getEnvironment();
        String[] envs = getResources().getStringArray(R.array.prefs_environmentsValues);
        // Finds the saved environment among the array values and selects it. If it matches none,
        // the spinner keeps its first item.
        for ( int x = 0; x < envs.length; ++x )
        {
            if ( defaultEnvValue.equals(envs[x]) )
            {
                m_environmentSpinner.setSelection(x);
                break;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if ( !m_doneIntroAnimation )
        {
            m_splashTimer = new Timer();
            m_splashTimer.schedule(new SplashTimerTask(), SPLASH_DELAY);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cancelling here stops a pending splash from running while the fragment is stopped.
        // Nulling lets onStart create a fresh Timer, since a cancelled Timer cannot be scheduled
        // again.
        if ( m_splashTimer != null )
        {
            m_splashTimer.cancel();
            m_splashTimer = null;
        }
    }
//endregion

//region Helper methods
    @Override
    protected void onTaskComplete()
    {
        super.onTaskComplete();

        m_signInButton.setEnabled(true);
        m_signUpButton.setEnabled(true);
    }

    @Override
    protected void preTaskStarted()
    {
        super.preTaskStarted();

        m_signInButton.setEnabled(false);
        m_signUpButton.setEnabled(false);
    }

//endregion

//region User interaction callbacks
    @OnClick(R.id.signin_button)
    public void onSignIn(View view)
    {
        if ( m_listener != null )
        {
            m_listener.onSignIn();
        }
    }


    @OnClick(R.id.signup_button)
    public void onClickNewUser(View view)
    {
        if ( m_listener != null )
        {
            m_listener.onSignUp();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The chosen string is stored as the environment, then NetworkManager is shut down and
        // initialised again so later requests use it.
        String selectedValue = (String)parent.getItemAtPosition(position);
        UserData.setEnvironment(selectedValue);
        NetworkManager.shutdown();
        NetworkManager.init(getApplicationContext());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
//endregion

//region private classes
    private class SplashTimerTask extends MainThreadTimerTask
    {
        @Override
        public void runOnMainThread()
        {
            // Cleared first because the timer has fired, so onStop has nothing to cancel.
            m_splashTimer = null;

            // Determine where to drop the logo
            int dropY = Math.max(m_signInWithLayout.getTop() - m_animatedLogoV.getHeight(), (int) getActivity().getResources().getDimension(R.dimen.login_activity_vertical_margin));

            ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(
                    m_animatedLogoV,
                    "y",
                    (float) dropY)
                    .setDuration(TRANSITION_ANIMATION_DURATION);

            transitionAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
            transitionAnimator.start();

            // Made visible before fading from alpha 0 to 1 over the same one second as the logo
            // drop.
            m_bottomButtonsLayout.setVisibility(View.VISIBLE);
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(
                    m_bottomButtonsLayout,
                    "alpha",
                    0.0f, 1.0f)
                    .setDuration(TRANSITION_ANIMATION_DURATION);
            fadeInAnimator.start();

            m_doneIntroAnimation = true;
        }
    }
//endregion
}
