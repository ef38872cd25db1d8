/*
 * Tracks offset paging: the next offset to request, the offset, size and outcome of the last page,
 * and an expected total, and shifts these when loaded items are deleted or items are inserted
 * outside paging.
 */
package com.zennerix.model.common;

public class DataPageInfo {

    public static final int TOTAL_EXPECTED_COUNT_UNKNOWN = Integer.MAX_VALUE;

    public int pageSize;
    public int pageOffset;
    public int totalExpectedCount;
    public int lastPageOffset;
    public int lastPageResultCount;
    public boolean lastPageSuccess;

    public DataPageInfo(final int pageSize, final int totalExpectedCount) {
        this.pageSize = pageSize;
        this.totalExpectedCount = totalExpectedCount;
    }

    /**
     * Keeps pageSize and totalExpectedCount; only the position and last-page outcome are cleared.
     */
    public void reset() {
        pageOffset = 0;
        lastPageOffset = 0;
        lastPageResultCount = 0;
        lastPageSuccess = false;
    }

    /**
     * A next page exists only after a successful full page that has not reached the total; a total
     * of 0 means no limit. With pageSize 20 and total 45, pages at 0 and 20 returning 20 each give
     * true (40 < 45), and the page at 40 returning 5 gives false.
     */
    public boolean hasNextPage() {
        boolean more = (totalExpectedCount == 0) || (lastPageOffset + lastPageResultCount < totalExpectedCount);
        return more && lastPageSuccess && (lastPageResultCount == pageSize);
    }

    public void onLastPageSuccess(final int numResults) {
        lastPageOffset = pageOffset;
        lastPageSuccess = true;
        lastPageResultCount = numResults;
        pageOffset += pageSize;
    }

    public void onLastPageFailed() {
        lastPageSuccess = false;
    }

    /**
     * Each value is lowered by one but never below zero.
     */
    public void onLoadedItemDeleted(){
        if(pageOffset > 0){
            pageOffset--;
        }

        if(totalExpectedCount > 0){
            totalExpectedCount--;
        }

        if(lastPageOffset > 0){
            lastPageOffset--;
        }
    }

    public void onExternalItemAdded(){
        pageOffset++;

        if(totalExpectedCount != TOTAL_EXPECTED_COUNT_UNKNOWN){
            totalExpectedCount++;
        }

        lastPageOffset++;
    }
}
