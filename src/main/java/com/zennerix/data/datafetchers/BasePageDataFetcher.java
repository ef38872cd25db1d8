/*
 * Paged variant of BaseDataFetcher whose DataPageInfo tracks page size and expected total;
 * subclasses load pages through fetchPage, and fetchItems does nothing here.
 */
package com.zennerix.data.datafetchers;

import com.zennerix.model.common.DataPageInfo;

public abstract class BasePageDataFetcher<T> extends BaseDataFetcher<T> {
    private final static String TAG = BasePageDataFetcher.class.getSimpleName();

    protected DataPageInfo m_pageInfo;

    public BasePageDataFetcher(int pageSize, int expectedCount) {
        m_pageInfo = new DataPageInfo(pageSize, expectedCount);
    }

    public abstract void fetchPage();

    public void fetchItems() { }

    /**
     * Clears results under m_resultLock before resetting the page info; the retrieval flags are
     * left as they were.
     */
    public void resetPageInfo() {
        synchronized (m_resultLock) {
            m_resultsArray.clear();
        }
        m_pageInfo.reset();
    }

    /**
     * Writes straight into the page info without taking either lock.
     */
    public void setExpectedCount(int expectedCount) {
        m_pageInfo.totalExpectedCount = expectedCount;
    }

    public DataPageInfo getPageInfo() {
        return m_pageInfo;
    }
}
