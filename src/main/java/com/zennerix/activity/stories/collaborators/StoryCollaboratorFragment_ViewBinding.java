/*
 * Binds StoryCollaboratorFragment's views from a source view. The constructor looks up each
 * required view by id, stores it in the fragment's fields and wires the three buttons to the
 * fragment's click handlers through debouncing listeners. unbind clears those fields and
 * listeners, and it may run only once per binding.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCollaboratorFragment_ViewBinding implements Unbinder
{
    /**
     * Non-null while bound; unbind clears it and treats an already-null target as a second unbind.
     */
    private StoryCollaboratorFragment target;

    /**
     * The button views are kept here so unbind can remove their click listeners after the
     * fragment's own fields have been nulled.
     */
    private View audioButtonView;
    private View videoButtonView;
    private View musicButtonView;

    public StoryCollaboratorFragment_ViewBinding(final StoryCollaboratorFragment target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is absent from the source
        // view, so the layout must contain all four ids.
        view = Utils.findRequiredView(source, R.id.audio_button, "field 'm_audioButton' and method 'onContributorAudioButtonClicked'");
        target.m_audioButton = Utils.castView(view, R.id.audio_button, "field 'm_audioButton'", ImageButton.class);
        audioButtonView = view;
        // DebouncingOnClickListener forwards a click to doClick only if no other debounced click
        // was handled in the same main-thread frame, so a fast double tap does not reach the
        // fragment twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p_clickedView)
            {
                target.onContributorAudioButtonClicked(p_clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_button, "field 'm_videoButton' and method 'onContributorVideoButtonClicked'");
        target.m_videoButton = Utils.castView(view, R.id.video_button, "field 'm_videoButton'", ImageButton.class);
        videoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p_clickedView)
            {
                target.onContributorVideoButtonClicked(p_clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_button, "field 'm_musicButton' and method 'onContributorMusicButtonClicked'");
        target.m_musicButton = Utils.castView(view, R.id.music_button, "field 'm_musicButton'", ImageButton.class);
        musicButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p_clickedView)
            {
                target.onContributorMusicButtonClicked(p_clickedView);
            }
        });

        // The container has no click handler, so it is looked up and cast in one call and is not
        // kept for unbind.
        target.m_fragmentContainerLayout = Utils.findRequiredViewAsType(source, R.id.story_collaborator_fragment_container, "field 'm_fragmentContainerLayout'", FrameLayout.class);
    }

    @Override
    public void unbind()
    {
        final StoryCollaboratorFragment target = this.target;
        if( target == null )
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so any later unbind call hits the exception above.
        this.target = null;

        target.m_audioButton = null;
        target.m_videoButton = null;
        target.m_musicButton = null;

        target.m_fragmentContainerLayout = null;

        // Removing the listeners stops the views from calling into the fragment after unbinding.
        audioButtonView.setOnClickListener(null);
        audioButtonView = null;
        videoButtonView.setOnClickListener(null);
        videoButtonView = null;
        musicButtonView.setOnClickListener(null);
        musicButtonView = null;
    }
}
