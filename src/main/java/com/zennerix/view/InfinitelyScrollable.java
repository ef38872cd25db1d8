/*
 * Load state and a load-more trigger that InfiniteScrollingAdapter polls while binding rows.
 */
package com.zennerix.view;

public interface InfinitelyScrollable
{
	boolean showSpinnerOnLoading();
	boolean canLoadMore();
	boolean isLoading();
	void onLoadMore();
}
