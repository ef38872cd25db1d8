package com.zennerix.busevents.data_retrieved_events;

import com.zennerix.restapi.Responses;

import java.util.List;

/**
 * Signals that the list of categories have been retrieved from the remote server.
 */
public class CategoriesRetrievedEvent
{
    /**
     * Null when produced before the first successful fetch; check before use.
     */
    public final List<Responses.Category> m_categories;

    public CategoriesRetrievedEvent(final List<Responses.Category> categories)
    {
        m_categories = categories;
    }
}
