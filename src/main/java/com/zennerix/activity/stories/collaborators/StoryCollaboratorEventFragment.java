/*
 * Feeds an event into the base collaborator fragment: the event's JSON travels in the fragment
 * arguments, onCreate parses it into m_event, and the overridden hooks read the story id, the
 * decoded name, and whether friends and influencers may be picked from that event.
 */
package com.zennerix.activity.stories.collaborators;

import android.os.Bundle;
import android.view.View;

import com.zennerix.Constants;
import com.zennerix.model.event.Event;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;

public class StoryCollaboratorEventFragment extends StoryCollaboratorFragment
{
    private static final String TAG = StoryCollaboratorEventFragment.class.getSimpleName();
    private static final String ARG_EVENT_JSON = "EVENT_JSON";

    protected Event m_event;


    /**
     * The JSON is kept in the arguments rather than in a field, so it is still there when the
     * system recreates the fragment.
     */
    public static StoryCollaboratorEventFragment newInstance( final String eventJson )
    {
        final StoryCollaboratorEventFragment fragment = new StoryCollaboratorEventFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJson );
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Bundle args = getArguments();
        if( args != null )
        {
            if( args.containsKey( ARG_EVENT_JSON ) )
            {
                m_event = GsonUtil.fromJson( args.getString( ARG_EVENT_JSON ), Event.class );
            }
        }
        // Parsing comes before super.onCreate because the base onCreate calls getStoryId,
        // enableFriends and enableInfluencers, which all read m_event.
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getPPActivity().setActionBarTitle( getStoryName() );
    }

    @Override
    protected String getStoryName()
    {
        return PPTextUtils.decodeUTF8EncodedString(m_event.name);
    }

    @Override
    protected String getStoryId()
    {
        return m_event.id;
    }

    @Override
    protected boolean enableFriends()
    {
        // Friends and influencers are offered only for public events; any other privacy type
        // returns false for both hooks.
        return m_event.getPrivacyType() == Constants.PrivacyType.PUBLIC;
    }

    @Override
    protected boolean enableInfluencers()
    {
        return m_event.getPrivacyType() == Constants.PrivacyType.PUBLIC;
    }
}
