/*
 * Wraps one Customer favorite for a removal request; getFavorite returns the constructor's value
 * unchanged, null included.
 */
package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.util.Customer;

/**
 * Asks to remove a favorite recipient.
 */
public class RequestDeleteFavoriteEvent {

	protected Customer mFavorite;

	public RequestDeleteFavoriteEvent(Customer favorite) {
		mFavorite = favorite;
	}

	public Customer getFavorite() {
		return mFavorite;
	}
}
