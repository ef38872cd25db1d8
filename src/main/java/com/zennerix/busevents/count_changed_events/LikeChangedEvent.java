/*
 * Carries the like state of one item of the given Type: the m_userLikes flag and the total like
 * count, as given to the constructor.
 */
package com.zennerix.busevents.count_changed_events;

public class LikeChangedEvent
{
    public static enum Type
    {
        Event,
        Photo
    }

    public final Type m_type;
    public final String m_itemId;
    public final boolean m_userLikes;
    public final int m_likeCount;

    public LikeChangedEvent(final Type type,
            final String itemId,
            final boolean userLikes,
            final int likeCount)
    {
        m_type = type;
        m_itemId  = itemId;
        m_userLikes = userLikes;
        m_likeCount = likeCount;
    }
}
