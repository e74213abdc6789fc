package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;

/**
 * Converts a field value to the JSON stored in the field view's value tag, and back.
 */
public interface TypeSerializer<T> {
    JsonElement serialize(T value);

    /**
     * Returns Object rather than T, and implementations return null for input they cannot read.
     */
    Object deserialize(JsonElement element);
}
