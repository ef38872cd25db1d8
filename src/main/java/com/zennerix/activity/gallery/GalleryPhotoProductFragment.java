/*
 * Shows one product image on a white background and turns taps into ClickedProduct bus events that
 * carry the product link. newInstance packs the single image URL, the product URL and the photo id
 * into the arguments. initView replaces the base setup: it disables the image view and lays a
 * transparent full-size view on top to take clicks. setProduct swaps the image and the link, then
 * runs initView again.
 */
package com.zennerix.activity.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.f2prateek.dart.InjectExtra;
import com.zennerix.R;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class GalleryPhotoProductFragment extends GalleryPhotoFragment
{
	private static final String ARG_PRODUCT_URL = "PRODUCT_URL";

	/**
	 * Optional; when it is null or empty, taps post nothing.
	 */
	@InjectExtra(ARG_PRODUCT_URL)
	@Nullable
	String m_productUrl;

	public static GalleryPhotoProductFragment newInstance(final String photoId, final String imageUrl, final String productUrl)
	{
		GalleryPhotoProductFragment fragment = new GalleryPhotoProductFragment();
		Bundle args = new Bundle();
		ArrayList<String> imageUrls = new ArrayList<>(1);
		imageUrls.add(imageUrl);
		args.putStringArrayList(ARG_PHOTO_URL_QUEUE, imageUrls);
		args.putString(ARG_PRODUCT_URL, productUrl);
		args.putString(ARG_PHOTO_ID, photoId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView() {

		// Rotation to match orientation is turned off for product images.
		m_photoLoadingView.setRotateForOrientation(false);
		// set the background to be white for the photo frame
		if (getView() != null) {
			getView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		}

		for(String url : m_photoUrlQueue) {
			if(!TextUtils.isEmpty(url)) {
				m_photoLoadingView.queue(url);
			}
		}
		m_photoLoadingView.startQueue();

		// The underlying image view is disabled, and taps are handled by the overlay added below.
		m_photoImageView.setEnabled(false);

		// The overlay fills its parent and is transparent, so the image stays visible beneath it.
		View clickImageView = new View(getActivity());
		clickImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		clickImageView.setBackgroundResource(R.color.transparent);
		// Without a root view the overlay is never attached, so no taps reach it.
		if (getView() != null) {
			((ViewGroup) getView()).addView(clickImageView);
		}

		clickImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_productUrl is read at click time, so after setProduct the new link is the one
				// posted.
				if(!TextUtils.isEmpty(m_productUrl)) {
					BusProvider.get().post(new ClickedProduct(m_productUrl));
				}
			}
		});
	}

	/**
	 * Replaces the shown photo and product link with those of the given product and reloads the view.
	 */
	public void setProduct(Responses.Product product) {
		// The new queue holds only product.image, and initView then reruns the whole setup with
		// it.
		m_photoUrlQueue = new ArrayList<>(1);
		m_photoUrlQueue.add(product.image);
		m_productUrl = product.redirect;
		initView();
	}


	/**
	 * Bus event posted with the link of the product that was tapped.
	 */
	public static class ClickedProduct
	{
		public final String m_productUrl;

		public ClickedProduct(final String productUrl) {
			m_productUrl = productUrl;
		}
	}
}
