/*
 * Shows three buttons (audio, video and music) that choose a collaborator section, above a child
 * StoryCollaboratorSelectUsersFragment that lists users for that section. onCreate sets the
 * section to audio and creates or reuses the child, passing it the story id and the friend and
 * influencer flags from overridable hooks. Each click handler ignores a repeat of the current
 * section. Otherwise it animates the new button in and the old one out, stores the new section,
 * restyles all three buttons, fades the child in and hands it the new type. Subclasses such as
 * StoryCollaboratorEventFragment supply the story id, name and flags.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;

public class StoryCollaboratorFragment extends PPFragment
{
    private static final String TAG = StoryCollaboratorFragment.class.getSimpleName();


    /**
     * The button and container fields are filled by StoryCollaboratorFragment_ViewBinding from the
     * fragment's view, so they can be touched only once the view exists.
     */
    @BindView(R.id.audio_button)
    ImageButton m_audioButton;

    @BindView(R.id.video_button)
    ImageButton m_videoButton;

    @BindView(R.id.music_button)
    ImageButton m_musicButton;

    @BindView(R.id.story_collaborator_fragment_container)
    FrameLayout m_fragmentContainerLayout;

    /**
     * Section whose button is highlighted. onCreate sets it to audio before any click can arrive,
     * and each click handler compares against it to skip re-selecting the same section.
     */
    private StoryCollaboratorSectionType m_currentSectionType;
    /**
     * Child fragment that lists users. It is either added fresh in onCreate or found again by its
     * class-name tag, and every section change is passed to it.
     */
    private StoryCollaboratorSelectUsersFragment m_selectUsersFragment;


    /**
     * selectAudioButton must run before m_currentSectionType is overwritten, because it needs the
     * old section to know which button to shrink. For example, coming from video, video plays the
     * unselect animation and audio plays the select one.
     */
    @OnClick(R.id.audio_button)
    void onContributorAudioButtonClicked( final View view )
    {
        if( m_currentSectionType != StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio )
        {
            selectAudioButton( true, m_currentSectionType );
            m_currentSectionType = StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio;
            updateButtonsUIForSectionType();
            showSelectUsersFragment();
            m_selectUsersFragment.setCollaboratorType( StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio );
        }
    }

    /**
     * Same sequence as the audio handler. For example, coming from music, music plays the unselect
     * animation and video plays the select one.
     */
    @OnClick(R.id.video_button)
    void onContributorVideoButtonClicked( final View view )
    {
        if( m_currentSectionType != StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo )
        {
            selectVideoButton( true, m_currentSectionType );
            m_currentSectionType = StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo;
            updateButtonsUIForSectionType();
            showSelectUsersFragment();
            m_selectUsersFragment.setCollaboratorType( StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo );
        }
    }

    /**
     * Same sequence as the audio handler, ending with the music type handed to the child list.
     */
    @OnClick(R.id.music_button)
    void onContributorMusicButtonClicked( final View view )
    {
        if( m_currentSectionType != StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic )
        {
            selectMusicButton( true, m_currentSectionType );
            m_currentSectionType = StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic;
            updateButtonsUIForSectionType();
            showSelectUsersFragment();
            m_selectUsersFragment.setCollaboratorType( StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Audio is the starting section, which matches the type given to a new child below and the
        // audio animation played in onViewCreated.
        m_currentSectionType = StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio;

        FragmentManager fragmentManager = getChildFragmentManager();
        if( fragmentManager == null )
        {
            Log.e( TAG, "ERROR: StoryCollaboratorFragment onCreate called but FragmentManager is null" );
        }
        else
        {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // After a configuration change the child fragment manager restores its fragments
            // itself, so the tag lookup reuses that instance instead of adding a second copy to
            // the container.
            Fragment fragment = fragmentManager.findFragmentByTag( StoryCollaboratorSelectUsersFragment.class.getSimpleName() );
            if( fragment == null )
            {
                // The story hooks are called here, so any subclass state they read must be ready
                // before this super.onCreate runs.
                m_selectUsersFragment = StoryCollaboratorSelectUsersFragment.newInstance( getStoryId(), enableFriends(), enableInfluencers() );
                m_selectUsersFragment.setCollaboratorType( StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio );
                ft.add( R.id.story_collaborator_fragment_container, m_selectUsersFragment, StoryCollaboratorSelectUsersFragment.class.getSimpleName() );
            }
            else
            {
                m_selectUsersFragment = (StoryCollaboratorSelectUsersFragment) fragment;
            }
            // The child is shown in both branches, whether it was just added or found again.
            ft.show( m_selectUsersFragment );

            // commit is asynchronous, so the child is attached after onCreate returns rather than
            // inside it.
            ft.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Styling and the first animations wait until here because the buttons are only bound once
        // the view exists. Passing false plays the initial, non-selection animations.
        updateButtonsUIForSectionType();
        selectAudioButton( false, m_currentSectionType );
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Fades the child list in with the platform fade animations. It is called on every section
     * change, before the new type is handed to the child.
     */
    private void showSelectUsersFragment( )
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        if( fragmentManager == null )
        {
            Log.e( TAG, "ERROR: showSelectedUsersFragment called but FragmentManager is null" );
        }
        else
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out );
            ft.show( m_selectUsersFragment );

            ft.commit();
        }
    }

    /**
     * The selected section's button gets full alpha and its opaque icon, and the other two drop to
     * half alpha with their plain icon. For example, with music selected, music is at 1.0f with
     * the opaque music icon, while audio and video are at 0.5f.
     */
    private void updateButtonsUIForSectionType( )
    {
        m_videoButton.setAlpha( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo ? 1.0f : 0.5f );
        m_videoButton.setImageResource( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo ? R.drawable.preview_video_record_round_icon_new_opaque : R.drawable.preview_video_record_round_icon_new );
        m_audioButton.setAlpha( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio ? 1.0f : 0.5f );
        m_audioButton.setImageResource( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio ? R.drawable.preview_mic_round_icon_opaque : R.drawable.preview_mic_round_icon );
        m_musicButton.setAlpha( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic ? 1.0f : 0.5f );
        m_musicButton.setImageResource( m_currentSectionType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic ? R.drawable.preview_music_round_icon_opaque : R.drawable.preview_music_round_icon );
    }

    /**
     * With animated false, audio gets the large initial animation and video and music the small
     * one, and previousType is ignored. With true, audio gets the select animation, and the
     * unselect animation plays only on the button named by previousType. Passing audio itself as
     * previousType therefore shrinks nothing.
     */
    private void selectAudioButton( final boolean animated, final StoryCollaboratorSectionType previousType )
    {
        if( !animated )
        {
            final Animation initialAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim );
            m_audioButton.startAnimation( initialAnimation );

            final Animation smallVideoAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_videoButton.startAnimation( smallVideoAnimation );

            final Animation smallMusicAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_musicButton.startAnimation( smallMusicAnimation );
        }
        else
        {
            final Animation selectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_select_anim );
            m_audioButton.startAnimation( selectAnimation );
            if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo)
            {
                final Animation unselectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_videoButton.startAnimation( unselectAnimation );
            }
            else if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic)
            {
                final Animation unselectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_musicButton.startAnimation( unselectAnimation );
            }
        }
    }

    /**
     * Mirrors selectAudioButton with video as the chosen button: the initial path enlarges video,
     * and the animated path unselects audio or music according to previousType.
     */
    private void selectVideoButton( final boolean animated, final StoryCollaboratorSectionType previousType )
    {
        if( !animated )
        {
            final Animation initialAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim );
            m_videoButton.startAnimation( initialAnimation );

            final Animation smallAudioAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_audioButton.startAnimation( smallAudioAnimation );

            final Animation smallMusicAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_musicButton.startAnimation( smallMusicAnimation );
        }
        else
        {
            final Animation selectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_select_anim );
            m_videoButton.startAnimation( selectAnimation );
            if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio)
            {
                final Animation unselectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_audioButton.startAnimation( unselectAnimation );
            }
            else if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic)
            {
                final Animation unselectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_musicButton.startAnimation( unselectAnimation );
            }
        }
    }

    /**
     * Mirrors selectAudioButton with music as the chosen button; the animated path starts the
     * unselect animation before the select one.
     */
    private void selectMusicButton( final boolean animated, final StoryCollaboratorSectionType previousType )
    {
        if( !animated )
        {
            final Animation smallVideoAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_videoButton.startAnimation( smallVideoAnimation );

            final Animation smallAudioAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim_small );
            m_audioButton.startAnimation( smallAudioAnimation );

            final Animation initialAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_initial_anim );
            m_musicButton.startAnimation( initialAnimation );
        }
        else
        {
            if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio)
            {
                final Animation unselectAudioAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_audioButton.startAnimation( unselectAudioAnimation );
            }
            else if( previousType == StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo)
            {
                final Animation unselectVideoAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_unselect_anim );
                m_videoButton.startAnimation( unselectVideoAnimation );
            }

            final Animation selectAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.story_type_button_select_anim );
            m_musicButton.startAnimation( selectAnimation );
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_story_collaborator;
    }

    /**
     * Story hooks for subclasses. StoryCollaboratorEventFragment overrides all four from its
     * event, and these base versions answer when a subclass does not.
     */
    protected String getStoryId( )
    {
        return "";
    }

    protected String getStoryName( )
    {
        return " ";
    }

    protected boolean enableFriends( )
    {
        return true;
    }

    protected boolean enableInfluencers( )
    {
        return true;
    }


    /**
     * The three sections, one for each button. The current value is compared by identity in the
     * click handlers and passed through to the child list.
     */
    public enum StoryCollaboratorSectionType
    {
        StoryCollaboratorSectionTypeAudio,
        StoryCollaboratorSectionTypeVideo,
        StoryCollaboratorSectionTypeMusic
    };
}
