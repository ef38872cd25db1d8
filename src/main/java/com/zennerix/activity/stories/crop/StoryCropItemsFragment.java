/*
 * Lays out story crop screens. Once the view exists, it adds the grid returned by the subclass's
 * photoFragmentInstance to the container and schedules the tip bar to slide up and hide after
 * three seconds.
 */
package com.zennerix.activity.stories.crop;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.util.ThreadUtil;

/**
 *  Base fragment for the screens that crop items for stories.
 *
 */
public abstract class StoryCropItemsFragment extends PPFragment
{
    private static final String TAG = StoryCropItemsFragment.class.getSimpleName();

    @BindView(R.id.story_crop_photo_fragment_container) FrameLayout m_cropPhotosFragmentContainer;
    @BindView(R.id.story_tip_bar_layout) RelativeLayout m_tipTopBar;

    private static final long ANIMATE_TOP_TIP_OUT_MILLIS = 3000;

    /**
     * Set in onViewCreated and null before then, so subclasses must not use it earlier.
     */
    protected PhotosFragment m_photosFragment;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_crop_story_items;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The grid is created inside super.onViewCreated, so a subclass's photoFragmentInstance
        // may rely only on state that exists before its own onViewCreated body runs, such as
        // injected fields.
        initializePhotoFragment();
        animateOutTipAfterTime();
    }

    private void initializePhotoFragment()
    {
        m_photosFragment = photoFragmentInstance();

        // This uses the fragment manager this fragment belongs to, not a child manager; commit is
        // asynchronous, so the grid is not attached at once.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(m_cropPhotosFragmentContainer.getId(), m_photosFragment);
        transaction.commit();
    }

    protected abstract PhotosFragment photoFragmentInstance();

    private void animateOutTipAfterTime()
    {
        //after the specific amount of time, slide the top tip out
        ThreadUtil.executeOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The delayed task can run after the fragment is gone; a detached fragment or a
                // missing context skips the animation.
                if (isDetached() || getContext() == null)
                {
                    return;
                }

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_bar_slide_up_anim);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(final Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation)
                    {
                        // Checked again because the fragment can be detached while the animation
                        // runs.
                        if (isDetached() || getContext() == null)
                        {
                            return;
                        }

                        // GONE also takes the bar out of layout, so the space it used is released.
                        m_tipTopBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation)
                    {

                    }
                });
                m_tipTopBar.startAnimation(animation);
            }
        }, ANIMATE_TOP_TIP_OUT_MILLIS);
    }

    /**
     * The default does nothing; the activity calls this for the preview menu item.
     */
    public void onPreviewClicked()
    {
        //this method should get overridden in any of the sub classes
    }
}
