/*
 * My-gallery view that shows photos without loading more pages.
 */
package com.zennerix.activity.gallery;

import android.os.Bundle;
import android.view.View;

public class FullscreenGallerySinglePhotoFragment extends FullscreenGalleryMyGalleryFragment
{
	public static FullscreenGallerySinglePhotoFragment newInstance() {
		return new FullscreenGallerySinglePhotoFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// We don't want to infinite scroll
		m_allPhotosLoaded = true;
		// The flag is set before the base onViewCreated runs, so it is already in place during
		// that setup.
		super.onViewCreated(view, savedInstanceState);
	}
}
