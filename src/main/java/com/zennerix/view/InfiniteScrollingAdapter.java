/*
 * Base RecyclerView adapter that adds a loading row and asks an InfinitelyScrollable for more data
 * as binding nears the end. Subclasses supply rows through the ...2 methods, which the final
 * overrides wrap. getItemCount adds one row while shouldShowLoadingView holds, getItemViewType
 * marks that last row VIEWTYPE_LOADING, and onBindViewHolder skips binding it. The first measured
 * heights of a loading row and a content row are kept for subclasses.
 */
package com.zennerix.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.util.NetworkUtil;

public abstract class InfiniteScrollingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * View types returned by getItemViewType2 must differ from this value, or those rows would get
	 * the loading layout and never be bound.
	 */
	protected static final int VIEWTYPE_LOADING = 0x12345678;

	protected final Context m_context;
	protected final LayoutInflater m_inflater;

	/**
	 * Updated as a side effect of every getItemCount call.
	 */
	protected boolean m_currentlyShowingLoadingView;
	protected Integer m_loadingViewHeight;
	protected Integer m_itemHeight;

	private final InfinitelyScrollable m_infinitelyScrollable;
	private boolean m_loadingViewDisabled;

	private final NotifyDataSetChangedRunnable m_notifyDataSetChangedRunnable;
	private final Handler m_handler;

	public InfiniteScrollingAdapter(Context context, InfinitelyScrollable infinitelyScrollable)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_infinitelyScrollable = infinitelyScrollable;

		m_notifyDataSetChangedRunnable = new NotifyDataSetChangedRunnable(this);
		// A Handler built with no arguments uses the constructing thread's Looper, so the adapter
		// must be created on a thread that has one.
		m_handler = new Handler();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == VIEWTYPE_LOADING)
		{
			View view = m_inflater.inflate(R.layout.loading_item, parent, false);
			if (m_loadingViewHeight == null)
			{
				// Height is zero until layout, so it is read in a posted runnable. The inner null
				// check keeps the first value when several posted runnables run.
				view.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_loadingViewHeight == null)
						{
							m_loadingViewHeight = view.getHeight();
						}
					}
				});
			}

			return new LoadingViewHolder(view);
		}
		else
		{
			RecyclerView.ViewHolder rv = onCreateViewHolder2(parent, viewType);
			if (m_itemHeight == null)
			{
				rv.itemView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_itemHeight == null)
						{
							m_itemHeight = rv.itemView.getHeight();
						}
					}
				});
			}

			return rv;
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final boolean hasInternetConnection = NetworkUtil.hasInternetConnection(m_context);
		if (hasInternetConnection)
		{
			if (m_infinitelyScrollable != null && !m_infinitelyScrollable.isLoading() && m_infinitelyScrollable.canLoadMore())
			{
				// load more if we're near the end of the list
				final boolean isNearEnd = position >= (getItemCount() - 2);
				// Example: with 10 rows and no loading row, binding position 8 or 9 calls
				// onLoadMore. While the scrollable reports isLoading, later binds skip this.
				if (isNearEnd)
				{
					m_infinitelyScrollable.onLoadMore();
					// Posted rather than called directly because RecyclerView refuses change
					// notifications while binding or laying out. The refresh also lets
					// getItemCount pick up a new loading row.
					m_handler.post(m_notifyDataSetChangedRunnable);
				}
			}
		}

		if (getItemViewType(position) != VIEWTYPE_LOADING)
		{
			onBindViewHolder2(holder, position);
		}
	}

	@Override
	public final int getItemViewType(int position)
	{
		if (shouldShowLoadingView() && position == (getItemCount() - 1))
		{
			return VIEWTYPE_LOADING;
		}

		return getItemViewType2(position);
	}

	@Override
	public final int getItemCount()
	{
		if (shouldShowLoadingView())
		{
			m_currentlyShowingLoadingView = true;
			return (getItemCount2() + 1);
		}
		else
		{
			m_currentlyShowingLoadingView = false;
			return getItemCount2();
		}
	}

	public void setLoadingViewDisabled(final boolean disabled)
	{
		m_loadingViewDisabled = disabled;
	}

	protected abstract RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType);
	protected abstract void onBindViewHolder2(RecyclerView.ViewHolder holder, int position);
	protected int getItemViewType2(int position)
	{
		return super.getItemViewType(position);
	}
	protected abstract int getItemCount2();
	protected boolean shouldShowLoadingView()
	{
		if (m_loadingViewDisabled)
		{
			return false;
		}

		return (m_infinitelyScrollable != null
		        && m_infinitelyScrollable.showSpinnerOnLoading()
		        && m_infinitelyScrollable.isLoading());
	}

	private static class LoadingViewHolder extends RecyclerView.ViewHolder
	{
		public LoadingViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private static class NotifyDataSetChangedRunnable implements Runnable
	{
		private final RecyclerView.Adapter m_adapter;

		public NotifyDataSetChangedRunnable(RecyclerView.Adapter adapter)
		{
			m_adapter = adapter;
		}

		@Override
		public void run()
		{
			m_adapter.notifyDataSetChanged();
		}
	}
}
