package com.tordevio.sdk.messaging.event;

/**
 * Simple event which helps handle the new unread count.
 * 
 */
public class UnreadCountLoadedEvent {

	protected Integer mCount = null;

	public UnreadCountLoadedEvent(Integer count) {
		mCount = count;
	}

	public Integer getCount() {
		// A null count reads as 0, so callers always get a non-null value.
		if (mCount == null) {
			return 0;
		} else {
			return mCount;
		}
	}
}
