/*
 * Wraps a list of requests as one entry and takes its date, username and event name from the first
 * request. It keeps a second list holding only the requests that pass a text filter and the type
 * switches. Each setter stores its inputs and then rebuilds that filtered list, so the list
 * matches the settings after every setter call. Changes made directly to tellStoryRequests are not
 * seen until the next setter call.
 */
package com.zennerix.model.story.telling_stories;

import android.text.TextUtils;

import com.zennerix.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TellStoryRequestGroup extends TellStoryRequestBase {
    private static final String TAG = TellStoryRequestGroup.class.getSimpleName();

    public TellStoryRequest mainTellStoryRequest;
    public List<TellStoryRequest> tellStoryRequests;
    public List<TellStoryRequest> filteredTellStoryRequests;

    private String m_filterString = null;

    private boolean m_showAudio = true;
    private boolean m_showVideo = true;
    private boolean m_showMusic = true;
    private boolean m_showInfluencer = true;
    private boolean m_showDeclined = true;
    private boolean m_showExpired = true;

    private boolean m_showSent = true;
    private boolean m_showRecv = true;

    public TellStoryRequestGroup(List<TellStoryRequest> requestList) {
        // A random UUID gives each group its own identifier, separate from the story ids of its
        // members.
        this.identifier = UUID.randomUUID().toString();
        // The first request stands for the whole group
        this.tellStoryRequests = requestList;
        this.mainTellStoryRequest = (requestList != null && requestList.size() > 0) ? requestList.get(0) : null;
        updateFilteredLists();
    }

    @Override
    public boolean isOutgoing() {
        return true;
    }

    @Override
    public Date getRequestDate() {
        Date date = null;
        if (this.mainTellStoryRequest != null) {
            date = this.mainTellStoryRequest.request_date;
        }
        return date;
    }

    @Override
    public String decodedUsername() {
        return (this.mainTellStoryRequest != null) ? this.mainTellStoryRequest.decodedUsername() : "";
    }

    @Override
    public String decodedEventname() {
        return (this.mainTellStoryRequest != null) ? this.mainTellStoryRequest.decodedEventname() : "";
    }

    public void setFilterString(String filterString) {
        m_filterString = filterString;
        updateFilteredLists();
    }

    public void setActiveTypes(boolean showVideo, boolean showAudio, boolean showMusic,
                               boolean showDeclined, boolean showExpired, boolean showInfluencer,
                               boolean showSent, boolean showRecv) {

        m_showAudio = showAudio;
        m_showVideo = showVideo;
        m_showMusic = showMusic;
        m_showDeclined = showDeclined;
        m_showExpired = showExpired;
        m_showInfluencer = showInfluencer;
        m_showSent = showSent;
        m_showRecv = showRecv;
        updateFilteredLists();
    }

    private void updateFilteredLists() {
        // Each call builds a fresh list, so a reference to the previous filtered list keeps its
        // old contents.
        filteredTellStoryRequests = new ArrayList<>();

        String filterString = m_filterString != null ? m_filterString.toLowerCase() : "";
        for(TellStoryRequest tellStoryRequest: tellStoryRequests) {
            String username = tellStoryRequest.decodedUsername().toLowerCase();
            String eventName = tellStoryRequest.decodedEventname().toLowerCase();
            // The match is a case-insensitive substring test on the decoded username or event
            // name. For example, the filter "Ann" becomes "ann" and matches the username "Joanna".
            // An empty or null filter keeps every request that passes the type check.
            if(TextUtils.isEmpty(filterString) || username.contains(filterString) || eventName.contains(filterString)) {
                if(isTellStoryTypeActive(tellStoryRequest)) {
                    filteredTellStoryRequests.add(tellStoryRequest);
                }
            }
        }
    }

    /**
     * The checks run in order and the first one that applies decides. So a declined influencer
     * request shows only when influencer requests are shown, whatever the declined switch says. A
     * request with no special case and no audio or video commentary always passes.
     */
    private boolean isTellStoryTypeActive(TellStoryRequest tellStoryRequest) {
        // Special cases
        if(tellStoryRequest.isInfluencer()) return m_showInfluencer;
        if(tellStoryRequest.isDeclined()) return m_showDeclined;
        if(tellStoryRequest.isExpired()) return m_showExpired;

        // Normal cases
        Constants.StoryDictationType storyDictationType = tellStoryRequest.getStoryDictationType();
        if(storyDictationType == Constants.StoryDictationType.AUDIO) return m_showAudio;
        if(storyDictationType == Constants.StoryDictationType.VIDEO) return m_showVideo;
        return true;
    }
}
