package com.tordevio.app.inmotion;

/**
 * Event posted when the driver's stored in-motion consent was withdrawn.
 */
public class MotionAgreementClearedEvent {
}
