/*
 * Crop screen fragment for the user's own story items, built from a JSON photo list. It parses
 * that list into m_photos once its view exists and keeps it in step with bus events that move or
 * delete photos. A child photos fragment, created from the same JSON, shows and edits the items.
 * Crop and trim results from the host activity are forwarded to that child, and a positive
 * all-items duration from a crop becomes the default seconds. Preview hands m_photos and that
 * default to the host through StoryCropUserItemsFragmentListener.
 */
package com.zennerix.activity.stories.crop;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.f2prateek.dart.InjectExtra;
import com.google.gson.reflect.TypeToken;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.activity.photos.StoryCropPhotosFragment;
import com.zennerix.busevents.story_events.StoryPhotoChangedPositionEvent;
import com.zennerix.busevents.story_events.StoryPhotoRemovedEvent;
import com.zennerix.model.CropImageState;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoryCropUserItemsFragment extends StoryCropItemsFragment {

    private static final String TAG = StoryCropUserItemsFragment.class.getSimpleName();

    private static final String ARG_PHOTOS_JSON = "PHOTOS_JSON";

    @InjectExtra(ARG_PHOTOS_JSON)
    String m_photosJson;

    private StoryCropUserItemsFragmentListener m_cropUserItemsListener;

    /**
     * Separate subscriber object registered with the bus while attached; it is null after
     * onDetach.
     */
    StoryCropUserItemsBusSubscriptions m_busListener;

    /**
     * Null until onViewCreated parses m_photosJson; the bus handlers return early while it is
     * null.
     */
    private ArrayList<Responses.CommonPhoto> m_photos;

    /**
     * Starts at 0 and changes only when a crop result carries a positive setToDuration.
     */
    private int m_selectedDefaultSeconds;

    public static StoryCropUserItemsFragment newInstance(final String photoListJson) {

        StoryCropUserItemsFragment fragment = new StoryCropUserItemsFragment();
        // Supply args input
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PHOTOS_JSON, photoListJson);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Elements are deserialized as LocalPhoto, the type named in the TypeToken.
        Type Type = new TypeToken<ArrayList<LocalPhoto>>(){}.getType();
        m_photos = GsonUtil.fromJson(m_photosJson, Type);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept as listener only if it implements the interface; otherwise preview
        // clicks do nothing.
        if (context instanceof StoryCropUserItemsFragmentListener) {
            m_cropUserItemsListener = (StoryCropUserItemsFragmentListener) context;
        }
        // A new subscriber is created on each attach, and onDetach unregisters that same instance
        // before dropping it.
        m_busListener = new StoryCropUserItemsBusSubscriptions();
        BusProvider.get().register(m_busListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_cropUserItemsListener = null;
        BusProvider.get().unregister(m_busListener);
        m_busListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected PhotosFragment photoFragmentInstance() {
        // The child is given the raw JSON string, not m_photos.
        return StoryCropPhotosFragment.newInstance(m_photosJson);
    }

    /**
     * StoryCropUserItemsActivity crop result .. pass results to the crop photos fragment
     */
    public void onCropResult(final RectF bitmapCropRect, final float bitmapRotation, final RectF percentageCropRect,
                             final double durationSeconds, final CropImageState cropState, final boolean orientationSwapped, final int setToDuration) {

        Responses.CropDetails crop = new Responses.CropDetails();
        crop.x1 = percentageCropRect.left;
        crop.y1 = percentageCropRect.top;
        crop.x2 = percentageCropRect.right;
        crop.y2 = percentageCropRect.bottom;

        // For example, a result with 0 keeps an earlier 5, while a result with 7 makes 7 the
        // default sent to the preview.
        if (setToDuration > 0) {
            m_selectedDefaultSeconds = setToDuration;
        }

        // Results are dropped when the child photos fragment is not a StoryCropPhotosFragment.
        if (m_photosFragment instanceof StoryCropPhotosFragment) {
            ((StoryCropPhotosFragment) m_photosFragment).onCropResult(percentageCropRect,
                    durationSeconds, cropState, bitmapRotation, orientationSwapped, setToDuration);
        }
    }

    public void onTrimResult(final double startSeconds, final double endSeconds) {
        if (m_photosFragment instanceof StoryCropPhotosFragment) {
            ((StoryCropPhotosFragment) m_photosFragment).onTrimResult(startSeconds, endSeconds);
        }
    }

    @Override
    public void onPreviewClicked() {
        if (m_cropUserItemsListener != null) {
            m_cropUserItemsListener.openMyStoryPreview(m_photos, m_selectedDefaultSeconds);
        }
    }

    public interface StoryCropUserItemsFragmentListener {
        void openMyStoryPreview(final ArrayList<Responses.CommonPhoto> photos, final int defaultItemSeconds);
    }

    private class StoryCropUserItemsBusSubscriptions {

        @Subscribe
        public void onPhotoPositionMoved(final StoryPhotoChangedPositionEvent photoPositionChangedEvent) {
            if (m_photos == null) {
                return;
            }

            // Looks up the photo by id, removes it, then inserts it at newPosition in the
            // shortened list. For example, [A,B,C] with A moved to 2 becomes [B,C] and then
            // [B,C,A]. Only the first match moves.
            for (int i = 0; i < m_photos.size(); i++) {
                Responses.CommonPhoto photo = m_photos.get(i);
                if (photo.getId().equals(photoPositionChangedEvent.movedPhoto.getId())) {
                    m_photos.remove(i);
                    m_photos.add(photoPositionChangedEvent.newPosition, photo);
                    break;
                }
            }
        }

        @Subscribe
        public void onPhotoPositionDeleted(final StoryPhotoRemovedEvent photoRemovedEvent) {
            if (m_photos == null) {
                return;
            }

            // Removes only the first photo whose id matches; an unknown id leaves the list
            // unchanged.
            for (int i = 0; i < m_photos.size(); i++) {
                Responses.CommonPhoto photo = m_photos.get(i);
                if (photo.getId().equals(photoRemovedEvent.deletedPhoto.getId())) {
                    m_photos.remove(i);
                    break;
                }
            }
        }
    }
}
