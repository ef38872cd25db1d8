/*
 * Shows one user's photos from a profile passed in the arguments as JSON. makeObject parses
 * m_profileJson into m_profile, which the title, photo count and page requests all read, so it
 * must run before any of them. Pages are fetched by account id, in descending order of
 * m_sortOrder, starting at currentPhotoCount.
 */
package com.zennerix.activity.gallery;

import android.os.Bundle;

import com.f2prateek.dart.InjectExtra;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.GsonUtil;

import retrofit.Callback;

public class FullscreenGalleryProfileFragment extends FullscreenGalleryBaseFragment
{
	private static final String ARG_PROFILE_JSON = "PROFILE_JSON";

	@SuppressWarnings({"CanBeFinal", "unused"})
	@InjectExtra(ARG_PROFILE_JSON)
	String m_profileJson;

	/**
	 * Null until makeObject parses the JSON.
	 */
	Responses.Profile m_profile;

	public static FullscreenGalleryProfileFragment newInstance(final String profileJson)
	{
		FullscreenGalleryProfileFragment fragment = new FullscreenGalleryProfileFragment();
		Bundle args = new Bundle();
		// The key matches the injected extra, so m_profileJson is filled from these arguments.
		args.putString(ARG_PROFILE_JSON, profileJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean showTitle() {
		return true;
	}

	@Override
	protected void makeObject() {
		m_profile = GsonUtil.fromJson(m_profileJson, Responses.Profile.class);
	}

	@Override
	protected String getTitleString() {
		return m_profile.username + "'s Photos!";
	}

	@Override
	protected int getPhotoCount() {
		// Uses the profile's photo_count as the total, not the number of photos loaded.
		return m_profile.photo_count;
	}

	@Override
	protected void makePhotosRequest(Callback<Responses.GetEventPhotos> callback, final int currentPhotoCount)
	{
		// Requests m_pageSize photos at offset currentPhotoCount, and delivers the result to the
		// caller's callback.
		RestAPI.getPhotos(
			RestAPI.GetPhotosView.account_id,
			m_sortOrder,
			RestAPI.SortDir.desc,
			"0",
			m_profile.id,
			m_pageSize,
			currentPhotoCount,
			callback);
	}
}
