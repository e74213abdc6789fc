package com.tordevio.sdk.messaging.event;

/**
 * Posted after a sync that changed conversations, with the unread count (may be null).
 */
public class ConversationsChangedEvent {

	/**
	 * Boxed so null can mean no count was given; check before unboxing.
	 */
	protected Integer mUnreadCount;

	public ConversationsChangedEvent(Integer unreadCount) {
		mUnreadCount = unreadCount;
	}

	public Integer getUnreadCount() {
		return mUnreadCount;
	}
}
