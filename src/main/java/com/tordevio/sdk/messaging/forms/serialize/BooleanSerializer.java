/*
 * Converts Booleans to JSON primitives, and reads back only real JSON booleans.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class BooleanSerializer implements TypeSerializer<Boolean> {
    @Override
    public JsonElement serialize(Boolean value) {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    /**
     * Overload for an unboxed value, so its result is never JsonNull.
     */
    public JsonElement serialize(boolean value) {
        return new JsonPrimitive(value);
    }

    /** A JSON boolean, or null for anything else. */
    @Override
    public Object deserialize(JsonElement element) {
        // A string "true" or a number is a primitive but not a boolean, so it also reads back as
        // null.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        return element.getAsBoolean();
    }
}
