/*
 * Maps a list of strings to a JSON array and back; an empty list is written as JSON null, and JSON
 * null reads back as a new empty list.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class StringListSerializer implements TypeSerializer<List<String>> {
    @Override
    public JsonElement serialize(List<String> obj) {
        if (obj.size() > 0) {
            JsonArray values = new JsonArray();
            for (String s : obj) {
                values.add(new JsonPrimitive(s));
            }
            return values;
        } else {
            return new JsonNull();
        }
    }

    @Override
    public List<String> deserialize(JsonElement json) {
        if (json instanceof JsonNull) {
            return new ArrayList<String>();
        }
        JsonArray asArray = json.getAsJsonArray();
        List<String> values = new ArrayList<String>();
        for (JsonElement e : asArray) {
            // getAsString also accepts number or boolean elements, returning their text.
            values.add(e.getAsString());
        }
        return values;
    }
}
