/*
 * Fetches the category list from the server and shares it over the Otto bus. The producer returns
 * the cached list, or, while none is held, starts a fetch and returns an event with a null list.
 * The fetch callback stores the reply and posts it. The cache has no expiry, and the callback
 * overrides only success.
 */
package com.zennerix.busevents.data_retrieved_events;

import android.content.Context;

import com.zennerix.UserData;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Provider of the categories in the remote database.
 */
public class CategoriesProvider
{
    private final Context m_context;
    private GetCategoriesCallback m_getCategoriesCallback;

    private List<Responses.Category> m_categories;

    public CategoriesProvider(final Context context)
    {
        m_context = context;

        m_categories = null;

        BusProvider.get().register(this);
    }

    @Produce
    public CategoriesRetrievedEvent produceCategories()
    {
        if (m_categories != null)
        {
            return new CategoriesRetrievedEvent(m_categories);
        }

        refresh();

        // Subscribers must treat a null list as not loaded yet and wait for the posted event.
        return new CategoriesRetrievedEvent(null);
    }

    @Subscribe
    public void onCategoriesRetrieved(final CategoriesRetrievedEvent busEvent)
    {
        // Any CategoriesRetrievedEvent on the bus replaces the cache, so one posted with null
        // clears it and makes the next producer call fetch again.
        m_categories = busEvent.m_categories;
    }

    public void refresh()
    {
        // Without an authentication token nothing is fetched, and the producer keeps returning
        // null.
        if (UserData.getAuthenticationToken() != null)
        {
            // Only one request runs at a time, so a producer call during a fetch just returns
            // null.
            if (m_getCategoriesCallback == null || m_getCategoriesCallback.isComplete())
            {
                m_getCategoriesCallback = new GetCategoriesCallback(m_context);
                RestAPI.getCategories(m_getCategoriesCallback);
            }
        }
    }

    private class GetCategoriesCallback
        extends RetrofitCallback<Responses.GetCategories>
    {
        public GetCategoriesCallback(final Context context)
        {
            super(context);
        }

        @Override
        protected void success(final Responses.GetCategories response) {
            m_categories = response.categories;
            BusProvider.get().post(new CategoriesRetrievedEvent(m_categories));
        }
    };
}
