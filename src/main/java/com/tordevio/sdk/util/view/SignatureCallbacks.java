package com.tordevio.sdk.util.view;

/**
 * Told when the user starts signing in a {@link SignatureView} and when it is cleared.
 */
public interface SignatureCallbacks {
    /**
     * Called once per signature, on the first touch after creation or clearSignature.
     */
    void onSignatureStarted();

    void onSignatureCleared();
}
