package com.zennerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import timber.log.Timber;

/**
 *	GoogleApi calls are very complicated and do a lot of stuff that we don't want to put in the
 *	activity class file, hence by moving them all into here (sine they are all related via state
 *	variables in the class), we can greatly simplify the GoogleApi interactions.
 */

public class GoogleApiClientHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Built once in the constructor with the Plus API and login scope, with this object receiving
	 * both connection callbacks.
	 */
	private GoogleApiClient 	m_googleApiClient;
	private final Activity		m_activity;
	
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;
	
	/* Is there a ConnectionResult resolution in progress? */
	private boolean m_intentInProgress;
	
	/* Track whether the sign-in button has been clicked so that we know to resolve
	 * all issues preventing sign-in without waiting.
	 */
	private boolean m_googleSignInClicked;
	
	/* Store the connection result from onConnectionFailed callbacks so that we can
	 * resolve them when the user clicks sign-in.
	 */
	private ConnectionResult m_connectionResult;
	
	/**
	 * The activity must forward its onActivityResult here so that RC_SIGN_IN resolutions complete
	 * and reconnect.
	 */
	public GoogleApiClientHandler (Activity activity)
	{
		m_activity = activity;
		m_googleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
	}
	
	public GoogleApiClient getApiClient()
	{
		return m_googleApiClient;
	}
	
	public void connect()
	{
		m_googleApiClient.connect();
	}
	
	public void disconnect()
	{
		if (m_googleApiClient.isConnected())
		{
			m_googleApiClient.disconnect();
		}
	}
	
	@Override
	public void onConnected(Bundle bundle)
	{
		// We've resolved any connection errors.  mGoogleApiClient can be used to
		// access Google APIs on behalf of the user.
		m_googleSignInClicked = false;
	}
	
	@Override
	public void onConnectionSuspended(int i)
	{
		// Reconnects immediately after a suspension.
		m_googleApiClient.connect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Without a resolution only the error dialog is shown, and the result is not stored for a
		// later sign-in.
		if (!connectionResult.hasResolution())
		{
			// show the localized error dialog.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), m_activity, 0);
			errorDialog.show();
			return;
		}
		
		// Failures arriving while a resolution intent is running are dropped, so only one
		// resolution UI is started.
		if (!m_intentInProgress)
		{
			// Store the ConnectionResult for later usage
			m_connectionResult = connectionResult;
			
			if (m_googleSignInClicked)
			{
				// The user has already clicked 'sign in' so we attempt to resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}
	}
	
	// Handles the result of a resolution started with startResolutionForResult().
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode == RC_SIGN_IN)
		{
			// A cancelled resolution clears the click flag, so the next failure is stored but not
			// resolved automatically.
			if (responseCode != Activity.RESULT_OK)
			{
				m_googleSignInClicked = false;
			}
			
			// Cleared before reconnecting so that the failure produced by that attempt is stored
			// again.
			m_intentInProgress = false;
			
			if (!m_googleApiClient.isConnecting())
			{
				m_googleApiClient.connect();
			}
		}
	}
	
	/**
	 * When connected, shows the profile. While connecting, does nothing. Otherwise it marks the
	 * click and resolves the stored failure; if none is stored yet, the next onConnectionFailed
	 * resolves it because the flag is set.
	 */
	public void signIn()
	{
		if (m_googleApiClient.isConnected())
		{
			// We have previously successfully connected to a Google account on this device.
			getProfileInformation();
		}
		else if (!m_googleApiClient.isConnecting())
		{
			m_googleSignInClicked = true;
			resolveSignInError();
		}
	}
	
	/**
	 * Attempts to resolve any errors that prevent the Google API
	 * client from connecting to Google Play Services.
	 */
	public void resolveSignInError()
	{
		if (m_connectionResult != null && m_connectionResult.hasResolution())
		{
			try
			{
				// Set before starting so that a failure callback arriving meanwhile does not
				// launch a second resolution.
				m_intentInProgress = true;
				m_connectionResult.startResolutionForResult(m_activity, RC_SIGN_IN);
			}
			catch (IntentSender.SendIntentException exception)
			{
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				m_intentInProgress = false;
				m_googleApiClient.connect();
			}
		}
	}
	
	/**
	 * Fetching user's information name, email, profile url
	 */
	public void getProfileInformation()
	{
		// Requires a connected client.
		Person currentPerson = Plus.PeopleApi
				.getCurrentPerson(m_googleApiClient);
		
		if (currentPerson != null)
		{
			String personName = currentPerson.getDisplayName();
			String plusProfile = currentPerson.getUrl();
			String email = Plus.AccountApi.getAccountName(m_googleApiClient);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
			builder.setMessage("Back-end support for Google+ login not implemented (PIC-313)\n\n" +
									   "Successfully connected to local Google+ user:\n\n" +
									   personName + "\n" + email);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
			
			String msg = "Name: " + personName + ", plusProfile: "
					+ plusProfile + ", email: " + email;
			
			Timber.i(msg);
		}
		else
		{
			ToastUtil.show(m_activity, "Person information is null");
		}
	}
}
