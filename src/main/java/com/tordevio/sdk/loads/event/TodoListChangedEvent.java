package com.tordevio.sdk.loads.event;

/**
 * Event posted when the stored todo list has changed.
 */
public class TodoListChangedEvent {
}
