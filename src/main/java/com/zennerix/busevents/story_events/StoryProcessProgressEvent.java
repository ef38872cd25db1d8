/*
 * Event carrying a float progress value and a completed flag, both stored as given with no range
 * check, so callers decide the scale.
 */
package com.zennerix.busevents.story_events;

public class StoryProcessProgressEvent {
    private float m_storyProgress;
    private boolean m_completed;

    public StoryProcessProgressEvent(float storyProgress, boolean completed) {
        m_storyProgress = storyProgress;
        m_completed = completed;
    }

    public boolean getCompleted() {
        return m_completed;
    }

    public float getStoryProgress() {
        return m_storyProgress;
    }
}
