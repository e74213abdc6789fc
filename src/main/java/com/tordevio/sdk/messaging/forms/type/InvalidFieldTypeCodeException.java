package com.tordevio.sdk.messaging.forms.type;

/**
 * A field's type code names no field type that can be created.
 */
public class InvalidFieldTypeCodeException extends Exception {
    /**
     * The message is taken from the cause's description.
     */
    public InvalidFieldTypeCodeException(Throwable cause) {
        super(cause);
    }
}
