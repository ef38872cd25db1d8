/*
 * Base for data sources that cache remote results. Subclasses call resetRetrievalTime after
 * fetching, then check isCachedDataValid against their lifetime.
 */
package com.zennerix.util;

import java.util.concurrent.TimeUnit;

public abstract class RemoteDataProvider
{
    private long m_retrievalTime;

    protected final void resetRetrievalTime()
    {
        m_retrievalTime = System.currentTimeMillis();
    }

    protected final boolean isCachedDataValid()
    {
        final long currentTime = System.currentTimeMillis();
        final long elapsedDifference = currentTime - m_retrievalTime;
        // Seconds are truncated and the bound is inclusive: with a lifetime of 60, 60999 ms
        // elapsed still counts as valid. Before any reset the time is 0.
        return (TimeUnit.MILLISECONDS.toSeconds(elapsedDifference) <= getCacheLifetimeInSeconds());
    }

    protected abstract long getCacheLifetimeInSeconds();
}
