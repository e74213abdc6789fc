package com.tordevio.sdk.messaging.event;

/**
 * Simple event which helps handle the new unread news count.
 * 
 */
public class UnreadNewsCountLoadedEvent {

	protected Integer mCount = null;
	protected String mSlug = null;

	public UnreadNewsCountLoadedEvent(Integer count, String slug) {
		mCount = count;
		mSlug = slug;
	}

	/**
	 * Unlike UnreadCountLoadedEvent, this returns null unchanged when no count was given.
	 */
	public Integer getCount() {
		return mCount;
	}

	public String getSlug() {
		return mSlug;
	}
}
