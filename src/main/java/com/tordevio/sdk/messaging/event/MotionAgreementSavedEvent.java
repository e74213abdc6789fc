package com.tordevio.sdk.messaging.event;

/**
 * Posted when a motion agreement has been stored.
 */
public class MotionAgreementSavedEvent {
}
