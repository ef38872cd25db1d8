package com.zennerix.activity.camera;

import android.os.Bundle;

/**
 * The photo preview of the camera in My Story mode. Drawing, the geofilter and keep or skip work
 * as in CameraPhotoPreviewFragment; the camera adds a kept photo to My Story instead of an event.
 */
public class MyStoryCameraPhotoPreviewFragment extends CameraPhotoPreviewFragment {

    public static MyStoryCameraPhotoPreviewFragment newInstance(final String photoFilename) {
        MyStoryCameraPhotoPreviewFragment fragment = new MyStoryCameraPhotoPreviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_FILENAME, photoFilename);
        fragment.setArguments(args);

        return fragment;
    }
}
