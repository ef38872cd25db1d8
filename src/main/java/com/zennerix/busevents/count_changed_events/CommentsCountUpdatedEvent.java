/*
 * Carries a new comment count for one item, where m_type is TYPE_EVENT or TYPE_PHOTO and m_itemId
 * identifies the item.
 */
package com.zennerix.busevents.count_changed_events;

public class CommentsCountUpdatedEvent
{
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_PHOTO = 1;

    public final int m_type;
    public final String m_itemId;
    public final int m_commentCount;

    public CommentsCountUpdatedEvent(final int type,
            final String itemId,
            final int commentCount)
    {
        m_type = type;
        m_itemId  = itemId;
        m_commentCount = commentCount;
    }
}
