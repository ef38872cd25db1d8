/*
 * Base fragment for the story item picker. Once its view exists, it asks the subclass for a
 * photo-grid fragment, adds it into the container, and schedules the tip bar to slide away after
 * three seconds. Subclasses supply the grid through photoFragmentInstance and may return null to
 * have no grid. Sort choices are routed to whichever grid type was created, and onCropClicked does
 * nothing unless overridden.
 */
package com.zennerix.activity.stories.select;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.zennerix.Constants;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.activity.photos.StorySelectUserItemsPhotoFragment;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.ThreadUtil;

public abstract class StorySelectItemsFragment extends PPFragment
{
    @SuppressWarnings("unused")
    private static final String TAG = "StorySelectItemsFragment";

    /**
     * Delay before the tip bar slides out, in milliseconds: 3000 is three seconds.
     */
    private static final long ANIMATE_TOP_TIP_OUT_MILLIS = 3000;

    @BindView(R.id.story_select_photo_fragment_container) FrameLayout m_selectPhotosFragmentContainer;
    @BindView(R.id.story_tip_bar_layout) RelativeLayout m_tipTopBar;
    @BindView(R.id.collaborator_button) ImageButton m_collaboratorButton;
    @BindView(R.id.camera_button) ImageButton m_cameraButton;

    /**
     * Holds whatever photoFragmentInstance returned, possibly null; onPhotoSortSelected and
     * subclasses cast it to the concrete grid type.
     */
    protected PPFragment m_photosFragment;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_select_story_items;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initializePhotoFragment();
        animateOutTipAfterTime();
    }

    protected void initializePhotoFragment()
    {
        m_photosFragment = photoFragmentInstance();
        // A null grid is not added, so the container stays empty.
        if (m_photosFragment != null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(m_selectPhotosFragmentContainer.getId(), m_photosFragment);
            transaction.commit();
        }
    }

    private void animateOutTipAfterTime()
    {
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run()
            {
                // The delayed callback can fire after the fragment has left, so it returns early
                // when detached or without a context instead of loading the animation.
                if (isDetached() || getContext() == null)
                    return;

                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.top_bar_slide_up_anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Checked again because the fragment can detach while the three-second
                        // wait or the animation is running.
                        if (isDetached() || getContext() == null)
                            return;

                        // Setting GONE once the slide ends removes the bar from the layout as well
                        // as from view.
                        m_tipTopBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                m_tipTopBar.startAnimation(anim);
            }
        }, ANIMATE_TOP_TIP_OUT_MILLIS);
    }

    protected void onPhotoSortSelected(final RestAPI.PhotoSort photoSort,
                                       final RestAPI.SortDir photoSortDir,
                                       final Constants.LocalPhotoSort localPhotoSort)
    {
        // The local sort reaches the user-items grid, while the API sort and direction reach a
        // PhotosFragment; any other grid, or a null one, ignores the call.
        if (m_photosFragment instanceof StorySelectUserItemsPhotoFragment)
        {
            ((StorySelectUserItemsPhotoFragment)m_photosFragment).setSortOption(localPhotoSort);
        }
        else if (m_photosFragment instanceof PhotosFragment)
        {
            ((PhotosFragment)m_photosFragment).setSortOption(photoSort, photoSortDir);
        }
    }

    /**
     * Called once from onViewCreated through initializePhotoFragment; returning null leaves the
     * container empty.
     */
    protected abstract PPFragment photoFragmentInstance();

    /**
     * Does nothing by default; the activity calls it when the crop menu item is tapped.
     */
    public void onCropClicked()
    {
    }
}
