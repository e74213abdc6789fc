package com.tordevio.sdk.messaging.event;

/**
 * Posted when marking has finished, with the new unread count.
 */
public class MarkedAsDeletedCompletedEvent {

	/**
	 * A primitive int, so a count is always present, unlike ConversationsChangedEvent.
	 */
	protected int mUnreadCount;

	public MarkedAsDeletedCompletedEvent(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}
}
