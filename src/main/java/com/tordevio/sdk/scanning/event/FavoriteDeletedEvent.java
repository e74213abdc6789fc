package com.tordevio.sdk.scanning.event;

/**
 * Event posted when the server has deleted a favorite recipient.
 */
public class FavoriteDeletedEvent {
}
