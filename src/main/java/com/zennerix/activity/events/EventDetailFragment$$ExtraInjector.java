/*
 * Copies each argument extra, by key, from the source into the matching field of an
 * EventDetailFragment. The keys are the ones written by EventDetailFragment's newInstance
 * factories. A key that is absent makes getExtra return null and leaves the field at its current
 * value.
 */
package com.zennerix.activity.events;

import com.f2prateek.dart.Dart;

public class EventDetailFragment$$ExtraInjector {
    /**
     * Each key is read and assigned in turn. A cast to a type other than the stored one would
     * throw ClassCastException, so each field's type must match what the factories put into the
     * arguments.
     */
    public static void inject(Dart.Finder finder, EventDetailFragment target, Object source) {
        Object value = null;

        value = finder.getExtra(source, "EVENT_JSON");
        if (value != null) {
            target.m_eventJSON = (String) value;
        }

        value = finder.getExtra(source, "EVENT_ID");
        if (value != null) {
            target.m_eventId = (String) value;
        }

        value = finder.getExtra(source, "EVENT_NEEDS_REFRESH");
        if (value != null) {
            // The Boolean is unboxed into the fragment's primitive boolean field. This is safe
            // from null only because of the check just above.
            target.m_needsRefresh = (Boolean) value;
        }

        value = finder.getExtra(source, "EVENT_INITIAL_PHOTO_SORT");
        if (value != null) {
            target.m_initialPhotoSort = (String) value;
        }

        value = finder.getExtra(source, "EVENT_TRIGGERED_PHOTO");
        if (value != null) {
            target.m_triggeredPhotoId = (String) value;
        }

        value = finder.getExtra(source, "TELL_STORY_ID");
        if (value != null) {
            target.m_tellStoryId = (String) value;
        }

        value = finder.getExtra(source, "TELL_STORY_TYPE");
        if (value != null) {
            target.m_tellStoryType = (String) value;
        }

        value = finder.getExtra(source, "TELL_STORY_MESSAGE");
        if (value != null) {
            target.m_tellStoryMessage = (String) value;
        }

        value = finder.getExtra(source, "TELL_STORY_INVITER_NAME");
        if (value != null) {
            target.m_tellStoryInviterName = (String) value;
        }

        value = finder.getExtra(source, "TELL_STORY_SENT_BY_LOCAL");
        if (value != null) {
            target.m_tellStorySentByLocal = (Boolean) value;
        }
    }
}
