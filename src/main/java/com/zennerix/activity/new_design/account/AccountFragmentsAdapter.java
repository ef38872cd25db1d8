/*
 * Supplies the four account tabs as pages of a state-saving fragment pager and keeps an array of
 * the live page fragments so the host can reach them by position. instantiateItem records each
 * page and pushes the current data fetcher, scroll flag and follow search listener into it;
 * destroyItem empties the slot. The setters store their value for pages created later and also
 * push it to each page already held. A page therefore sees the latest value whichever happens
 * first.
 */
package com.zennerix.activity.new_design.account;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zennerix.PPFragment;
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;

public class AccountFragmentsAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "AccountFragmentsAdapter";
	
	/**
	 * Declaration order fixes page order: getItem, getCount and the array size all go by ordinal,
	 * so Events is position 0 and Following is position 3.
	 */
	public static enum AccountFragmentPageType
	{
		Events,
		Photos,
		Followers,
		Following;
	}
	
	/**
	 * This interface just allow us to communicate certain functions to the fragments in the adapter
	 */
	public static interface AccountFragmentsAdapterCompatible
	{
		/**
		 * Pages that don't implement this are still shown but get no fetcher, scroll flag, refresh
		 * or keyboard calls.
		 */
		public void setDataFetcher(AccountScreenDataFetcher dataFetcher);
		public void refreshFragment();
		public void setContentScrollEnabled( boolean scrollingEnabled );
		public void hideKeyboard();
		
	}
	
	private AccountScreenDataFetcher m_accountScreenDataFetcher;
	private AccountFollowFragment.FollowFragmentSearchListener m_followSearchListener;
	/**
	 * Indexed by page position; a slot is null until that page is instantiated and again after it
	 * is destroyed.
	 */
	private PPFragment[] m_fragments;
	/**
	 * Last scroll flag set, applied to pages instantiated afterwards.
	 */
	private boolean m_nestedScrollingEnabled = false;
	
	public AccountFragmentsAdapter(FragmentManager fm, AccountScreenDataFetcher accountScreenDataFetcher  ) {
		// With this behaviour only the page on screen is resumed; the others stay started.
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		m_accountScreenDataFetcher = accountScreenDataFetcher;
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position ) {
		// Created on first instantiation, so the lookup methods yield null or do nothing before
		// any page exists.
		if( m_fragments == null ){
			m_fragments = new PPFragment[ AccountFragmentsAdapter.AccountFragmentPageType.values().length ];
		}
		// The superclass returns a fragment it already holds or one built by getItem; every page
		// must be a PPFragment or this cast throws.
		m_fragments[ position ] = (PPFragment) super.instantiateItem(container, position);
		if( m_fragments[position] instanceof AccountFragmentsAdapter.AccountFragmentsAdapterCompatible ){
			((AccountFragmentsAdapter.AccountFragmentsAdapterCompatible) m_fragments[position]).setDataFetcher( m_accountScreenDataFetcher );
			((AccountFragmentsAdapter.AccountFragmentsAdapterCompatible) m_fragments[position]).setContentScrollEnabled( m_nestedScrollingEnabled );
		} else {
			Log.e(TAG, "ERROR: Fragment does not implement AccountFragmentsAdapterCompatible");
		}
		// Only follow pages take the search listener; whatever was last set, including null, is
		// passed on.
		if( m_fragments[position] instanceof AccountFollowFragment ){
			((AccountFollowFragment) m_fragments[position]).setFollowFragmentSearchListener( m_followSearchListener);
		}
		
		return m_fragments[position];
	}
	
	@Override
	public void destroyItem( ViewGroup container, int position, Object object ) {
		super.destroyItem(container, position, object);
		// Clears the slot only if it still holds the fragment being destroyed, so a newer fragment
		// already recorded at this position is kept.
		if( m_fragments != null && m_fragments[position] == object ){
			m_fragments[position] = null;
		}
	}

	@Override
	public Fragment getItem(int pos) {
		// A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
		AccountFragmentPageType pageType = AccountFragmentPageType.values()[pos];
		Fragment fragment = null;
		switch (pageType){
			case Events:
				fragment = AccountEventsFragment.newInstance();
				break;
				
			case Photos:
				fragment = AccountPhotosFragment.newInstance();
				break;
			
			case Followers:
				fragment = AccountFollowersFragment.newInstance();
				break;
				
			case Following:
				fragment = AccountFollowingFragment.newInstance();
				break;
				
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {
		return AccountFragmentPageType.values().length;
	}
	
	

	public void refreshPage(final int position) {
		// A page not yet created or already destroyed comes back null, fails the instanceof check,
		// and is not refreshed.
		PPFragment pageFragment = getPageFragment(position);
		if( pageFragment instanceof AccountFragmentsAdapter.AccountFragmentsAdapterCompatible ){
			((AccountFragmentsAdapter.AccountFragmentsAdapterCompatible) pageFragment).refreshFragment();
		}
		
	}

	public PPFragment getPageFragment(final int position) {
		if( m_fragments != null ){
			// May be null for a page not yet created or already destroyed; callers must check.
			return m_fragments[position];
		}
		return null;
	}

	public void hideKeyboard() {
		if( m_fragments != null ){
			for( int i = 0; i < m_fragments.length; ++i){
				// Skips empty slots and detached fragments, whose views may no longer exist.
				if( m_fragments[i] != null && ! m_fragments[i].isDetached() && m_fragments[i] instanceof AccountFragmentsAdapter.AccountFragmentsAdapterCompatible ){
					((AccountFragmentsAdapter.AccountFragmentsAdapterCompatible) m_fragments[ i ]).hideKeyboard();
				}
			}
		}
	}

	public void setContentScrollsEnabled(boolean scrollingEnabled) {
		// Stored first so pages instantiated later receive the same setting.
		m_nestedScrollingEnabled = scrollingEnabled;
		if( m_fragments != null ){
			for( int i = 0; i < m_fragments.length; ++i){
				if( m_fragments[i] != null && ! m_fragments[i].isDetached() && m_fragments[i] instanceof AccountFragmentsAdapter.AccountFragmentsAdapterCompatible ){
					((AccountFragmentsAdapter.AccountFragmentsAdapterCompatible) m_fragments[ i ]).setContentScrollEnabled( scrollingEnabled );
				}
			}
		}
		
	}

	public void setFollowFragmentSearchListener( AccountFollowFragment.FollowFragmentSearchListener followFragmentSearchListener ) {
		// Stored first, as with the scroll flag, so follow pages created later also get this
		// listener.
		m_followSearchListener = followFragmentSearchListener;
		if( m_fragments != null ){
			for( int i = 0; i < m_fragments.length; ++i){
				if( m_fragments[i] != null && ! m_fragments[i].isDetached() && m_fragments[i] instanceof AccountFollowFragment ){
					((AccountFollowFragment) m_fragments[ i ]).setFollowFragmentSearchListener( followFragmentSearchListener );
				}
			}
		}
	}

}
