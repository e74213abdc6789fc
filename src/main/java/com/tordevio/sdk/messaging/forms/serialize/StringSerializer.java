/*
 * Writes blank strings, including ones of only whitespace, as JSON null and reads JSON null back
 * as the empty string, so whitespace-only values do not round-trip.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class StringSerializer implements TypeSerializer<String> {

    @Override
    public JsonElement serialize(String s) {
        if (s.trim().equals("")) {
            return new JsonNull();
        }
        return new JsonPrimitive(s);
    }

    @Override
    public Object deserialize(JsonElement element) {
        if (element.isJsonNull()) return "";
        return element.getAsString();
    }

}
