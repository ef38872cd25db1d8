/*
 * Local-gallery version of the item picker. It creates a StorySelectUserItemsPhotoFragment grid,
 * shows the camera button, and wires a sort spinner found in the action bar's custom view. When
 * the hosting context implements the listener interface, it receives crop, album and camera
 * requests. The grid reports selection counts back, so the activity's crop item is enabled only
 * while something is selected. Touches on the spinner open the gallery instead of the dropdown,
 * while selection callbacks still drive the grid's local sort.
 */
package com.zennerix.activity.stories.select;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import butterknife.OnClick;

import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.photos.StorySelectUserItemsPhotoFragment;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.event.EventPhotoSortUtil;
import com.zennerix.view.PPSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StorySelectUserItemsFragment extends StorySelectItemsFragment
    implements StorySelectUserItemsPhotoFragment.StorySelectUsersItemsPhotosFragmentListener
             , AdapterView.OnItemSelectedListener
{
    private static final String TAG = "StorySelectUserItemsFragment";

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach; every
     * call site checks it for null.
     */
    private StorySelectUserItemsFragmentListener m_selectUserItemsListener;

    public Spinner m_sortViewSpinner;
    /**
     * Sort values indexed by spinner position; they must line up entry for entry with the
     * local_photo_sort_options labels.
     */
    Constants.LocalPhotoSort m_photoSortOptions[];
    Constants.LocalPhotoSort m_currentPhotoSort;
    private int m_lastSelectedPhotoSortIndex;

    public static StorySelectUserItemsFragment newInstance()
    {
        return new StorySelectUserItemsFragment();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        m_cameraButton.setVisibility(View.VISIBLE);
        setupActionSpinner(getPPActivity().getSupportActionBar(), -1);
    }

    public interface StorySelectUserItemsFragmentListener
    {
        void onSelectUserItemsProceedButtonClicked(final List<Responses.CommonPhoto> photos);
        void onClickPhotoAlbum();
        void onClickMyStoryCamera();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof StorySelectUserItemsFragmentListener)
            m_selectUserItemsListener = (StorySelectUserItemsFragmentListener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        m_selectUserItemsListener = null;
    }

    @Override
    protected PPFragment photoFragmentInstance()
    {
        // The grid reports selection changes back through this fragment, which implements its
        // listener interface.
        StorySelectUserItemsPhotoFragment fragment = (StorySelectUserItemsPhotoFragment)StorySelectUserItemsPhotoFragment.newInstance();
        fragment.setStorySelectListener(this);
        return fragment;
    }

    public void setupActionSpinner(ActionBar supportActionBar, final int initialSort)
    {
        // Returns early when there is no activity, since the context and resources used below need
        // one.
        if (getActivity() == null)
            return;

        // The action bar must already carry a custom view containing the sort spinner id.
        m_sortViewSpinner = supportActionBar.getCustomView().findViewById(R.id.action_bar_my_story_sort_spinner);

        m_photoSortOptions = EventPhotoSortUtil.getLocalPhotoFilterOptionTypes();

        PPSpinnerAdapter photoSortOptionsAdapter;

        photoSortOptionsAdapter = new PPSpinnerAdapter(
                getContext(), m_sortViewSpinner, R.layout.spinner_view,
                R.drawable.action_bar_stories_spinner_background,
                R.drawable.action_bar_stories_spinner_background_up,
                getResources().getStringArray(R.array.local_photo_sort_options), true, R.color.white);

        m_sortViewSpinner.setAdapter(photoSortOptionsAdapter);
        // Position 0 corresponds to the first entry of m_photoSortOptions.
        m_sortViewSpinner.setSelection(0);
        m_sortViewSpinner.setOnItemSelectedListener(this);
        // Returning true consumes every touch, so a tap never opens the dropdown; lifting the
        // finger opens the gallery picker instead.
        m_sortViewSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP)
                    openPhotoGallery();
                return true;
            }
        });

        // The spinner is made visible in a posted runnable, so this happens on a later main-thread
        // turn, after setup has finished.
        m_sortViewSpinner.post(new Runnable() {
            @Override public void run() {
                if (null != m_sortViewSpinner) {
                    m_sortViewSpinner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void openPhotoGallery() {
        if (m_selectUserItemsListener != null)
            m_selectUserItemsListener.onClickPhotoAlbum();
    }

    /**
     * Crop is enabled only while at least one item is selected: a count of 0 disables it, and 1 or
     * more enables it.
     */
    public void onItemSelectionCountChanged(final int newSelectedCount)
    {
        PPActivity parentActivity = getPPActivity();
        if (parentActivity instanceof StorySelectItemsActivity)
            ((StorySelectItemsActivity)parentActivity).setCropButtonEnabled(newSelectedCount > 0);
    }

    public void addGalleryPhoto(final LocalPhoto item)
    {
        ((StorySelectUserItemsPhotoFragment)m_photosFragment).addGalleryPhoto(item);
    }

    @Override
    public void onCropClicked()
    {
        // The menu path reuses the view variant; the view argument is not read there.
        onCropClicked(null);
    }

    public void onCropClicked(final View view)
    {
        if (m_selectUserItemsListener != null)
        {
            List<Responses.Identifiable> selectedPhotoSet;

            // Every selected item must be a CommonPhoto for the cast below to succeed.
            selectedPhotoSet = ((StorySelectUserItemsPhotoFragment)m_photosFragment).getSelectedItems();
            List<Responses.CommonPhoto> selectedPhotos = new ArrayList<>();
            for (Responses.Identifiable identifiable : selectedPhotoSet)
                selectedPhotos.add((Responses.CommonPhoto)identifiable);

            // The list is passed on even when empty.
            m_selectUserItemsListener.onSelectUserItemsProceedButtonClicked(selectedPhotos);
        }
    }

    @OnClick(R.id.camera_button)
    public void onCameraClicked(final View view)
    {
        if (m_selectUserItemsListener != null)
            m_selectUserItemsListener.onClickMyStoryCamera();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        PPSpinnerAdapter adapter = (PPSpinnerAdapter)m_sortViewSpinner.getAdapter();
        m_lastSelectedPhotoSortIndex = position;
        if (view != null)
        {
            TextView spinnerTxtView = (TextView)view;
            // The selected row's view shows a fixed sort title, right-aligned, in place of the
            // option label.
            spinnerTxtView.setText(getString(R.string.my_story_sort_title));
            spinnerTxtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // The position must fall within m_photoSortOptions, which is why that array and the label
        // array need the same length.
        m_currentPhotoSort = m_photoSortOptions[position];
        // Only the local sort is passed; the API sort and direction are null, and the base class
        // does not use them for this grid type.
        onPhotoSortSelected(null, null, m_currentPhotoSort);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
