package com.tordevio.app.inmotion;

/**
 * Event carrying a message to be spoken to the driver while the app is locked in motion.
 */
public class TTSInMotionEvent {

    protected String mMessage;

    public TTSInMotionEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
