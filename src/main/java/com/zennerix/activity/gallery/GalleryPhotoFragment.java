/*
 * Shows one gallery photo by handing a list of image URLs to a LoadingImageView. The URL list and
 * photo id come from the arguments built in newInstance. initView runs once the view exists: it
 * queues the non-empty URLs, starts loading and posts ClickedPhoto on the bus when the image is
 * tapped. When the host is a FullscreenGalleryActivity, onAttach keeps its active gallery
 * fragment. onDestroyView cancels any Picasso request for the image view. Subclasses can change
 * scaling through scaleToFill or replace initView.
 */
package com.zennerix.activity.gallery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.f2prateek.dart.InjectExtra;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.util.BusProvider;
import com.zennerix.view.LoadingImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryPhotoFragment extends PPFragment
{
	protected static final String ARG_PHOTO_URL_QUEUE = "PHOTO_URL_QUEUE";
	protected static final String ARG_PHOTO_ID = "PHOTO_ID";

	/**
	 * URLs are passed to the loading view in list order; empty entries are skipped.
	 */
	@InjectExtra(ARG_PHOTO_URL_QUEUE)
	protected ArrayList<String> m_photoUrlQueue;

	@SuppressWarnings("unused")
	@InjectExtra(ARG_PHOTO_ID)
	protected String m_photoId;

	@BindView(R.id.gallery_photo)
	protected LoadingImageView m_photoLoadingView;

	@SuppressWarnings("unused")
	@BindView(R.id.image)
	protected ImageView m_photoImageView;

	/**
	 * Stays null when the host is not a FullscreenGalleryActivity.
	 */
	protected FullscreenGalleryBaseFragment m_parentGalleryFragment;

	public static GalleryPhotoFragment newInstance(final String photoId, final ArrayList<String> photoUrlQueue)
	{
		GalleryPhotoFragment fragment = new GalleryPhotoFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(ARG_PHOTO_URL_QUEUE, photoUrlQueue);
		args.putString(ARG_PHOTO_ID, photoId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_gallery_photo;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FullscreenGalleryActivity) {
			m_parentGalleryFragment = ((FullscreenGalleryActivity) context).getActiveGalleryFragment();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any pending Picasso load for this view so it doesn't finish into a torn-down
		// view.
		Picasso.with(getApplicationContext()).cancelRequest(m_photoLoadingView);
	}

	public boolean isLandscape() {
		return m_photoLoadingView.isLandscape();
	}

	/**
	 * Returning true turns on setScaleToFull before loading starts; the default keeps the view's
	 * own scaling.
	 */
	protected boolean scaleToFill() {
		return false;
	}

	protected void initView() {
		for(String url : m_photoUrlQueue) {
			if(!TextUtils.isEmpty(url)) {
				m_photoLoadingView.queue(url);
			}
		}

		// Scaling is set before startQueue so it applies from the first image.
		if(scaleToFill()) {
			m_photoLoadingView.setScaleToFull(true);
		}
		m_photoLoadingView.startQueue();

		m_photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ClickedPhoto carries no data; subscribers only learn that a photo was tapped.
				BusProvider.get().post(new ClickedPhoto());
			}
		});
	}

	public LoadingImageView getPhotoLoadingImageView() {
		return m_photoLoadingView;
	}

	/**
	 * No-op hook that the my-gallery fragment calls when its controls are shown or hidden.
	 */
	public void galleryBottomBarVisibilityToggled(final boolean visible) { }

	public static class ClickedPhoto { }
}
