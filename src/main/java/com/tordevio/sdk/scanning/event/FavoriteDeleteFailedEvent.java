package com.tordevio.sdk.scanning.event;

/**
 * Event posted when deleting a favorite recipient failed.
 */
public class FavoriteDeleteFailedEvent {
}
