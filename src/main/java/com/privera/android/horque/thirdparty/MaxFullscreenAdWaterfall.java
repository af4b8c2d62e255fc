/*
 * Keeps an ordered list of fullscreen ads with no repeated ad unit id, plus a cursor for walking
 * them in turn. Subclasses supply how to create an ad, read its unit id and test whether it is
 * ready. setAdUnits builds a new list that reuses any existing ad whose unit id reappears, then
 * installs it as an unmodifiable list and resets the cursor in one synchronized step. Reads of the
 * list go through the volatile field without locking, while the cursor methods are synchronized.
 */
package com.privera.android.horque.thirdparty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
public abstract class MaxFullscreenAdWaterfall< T > implements Iterable< T >
{

	// Instance variables
	private int currentIndex;
	/**
	 * Replaced as a whole rather than changed in place, so an iterator or loop already running
	 * keeps walking the list it started with.
	 */
	private volatile List< T > ads = Collections.emptyList();

	//----------------------------------------------------------------------------
	public interface AdInitializer< T >
	{
		void initialize( T ad );
	}

	//----------------------------------------------------------------------------
	public boolean anyReady()
	{
		return (firstReady() != null);
	}

	//----------------------------------------------------------------------------
	public boolean contains( @NonNull final String ad_unit_id )
	{
		// Matches by unit id, while containsAd matches by object identity.
		for( final T ad : this.ads ){
			if( ad_unit_id.equals( this.getAdUnitId( ad ))){
				return true;
			}
		}

		return false;
	}

	//----------------------------------------------------------------------------
	public boolean containsAd( final T ad )
	{
		for( final T existingAd : this.ads ){
			if( existingAd == ad ){
				return true;
			}
		}

		return false;
	}

	//----------------------------------------------------------------------------
	@Nullable
	public synchronized T current()
	{
		// Returns null when the list is empty.
		if( this.currentIndex < this.ads.size() ){
			return this.ads.get( this.currentIndex );
		}
		else{
			return null;
		}
	}

	//----------------------------------------------------------------------------
	@Nullable
	public T firstReady()
	{
		for( final T ad : this.ads ){
			if( this.isReady( ad )){
				return ad;
			}
		}

		return null;
	}

	//----------------------------------------------------------------------------
	@NonNull
	@Override
	public Iterator< T > iterator()
	{
		return this.ads.iterator();
	}

	//----------------------------------------------------------------------------
	public synchronized boolean moveNext()
	{
		// With three ads and the cursor at 2, the cursor wraps to 0 and false signals a full pass;
		// an empty list also returns false.
		++this.currentIndex;
		if( this.currentIndex >= this.ads.size() ){
			this.currentIndex = 0;
			return false;
		}

		return true;
	}

	//----------------------------------------------------------------------------
	public synchronized void moveToFirst()
	{
		this.currentIndex = 0;
	}

	//----------------------------------------------------------------------------
	public void setAdUnits( final Collection< String > ad_unit_ids )
	{
		this.setAdUnits( ad_unit_ids, ad -> {} );
	}

	//----------------------------------------------------------------------------
	public void setAdUnits( final Collection< String > ad_unit_ids, final AdInitializer< T > initializer )
	{
		final List< T > new_ads = new ArrayList<>();

		// Duplicate ids are dropped, keeping first-seen order, e.g. [a, b, a] becomes [a, b]; ads
		// whose ids are absent are left out of the new list, and an id for which createAd returns
		// null is skipped.
		for( final String ad_unit_id : new LinkedHashSet<>( ad_unit_ids )){
			T found_ad = null;

			for( final T old_ad : this.ads ){
				if( ad_unit_id.equals( this.getAdUnitId( old_ad ))){
					found_ad = old_ad;
					break;
				}
			}

			if( found_ad == null ){
				found_ad = this.createAd( ad_unit_id );
			}

			if( found_ad != null ){
				// The initializer runs on reused ads as well as new ones.
				initializer.initialize( found_ad );
				new_ads.add( found_ad );
			}
		}

		// Both fields change under one lock, so current and moveNext never pair the new list with
		// an old index.
		synchronized( this ){
			this.ads = Collections.unmodifiableList( new_ads );
			this.currentIndex = 0;
		}
	}

	//----------------------------------------------------------------------------
	protected abstract T createAd( @NonNull String ad_unit_id );

	//----------------------------------------------------------------------------
	protected abstract @NonNull String getAdUnitId( @NonNull T ad );

	//----------------------------------------------------------------------------
	public boolean isEmpty()
	{
		return this.ads.isEmpty();
	}

	//----------------------------------------------------------------------------
	protected abstract boolean isReady( T ad );

}
