package com.tordevio.app.inmotion;

/**
 * Event carrying the in-motion detector's current lock state.
 */
public class InMotionEvent {

    protected InMotionState mState;

    /**
     * UNLOCKED means the app may be used; every other state locks it and names the reason.
     */
    public InMotionEvent(InMotionState state) {
        mState = state;
    }

    public InMotionState getState() {
        return mState;
    }
}
