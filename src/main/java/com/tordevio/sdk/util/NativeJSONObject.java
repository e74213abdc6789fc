/*
 * Converts between Gson JSON trees and Rhino script values in both directions. The constructor
 * copies each member of a JsonObject onto this script object, using handleElement and handleArray
 * to turn nested values into script values. toJsonElement and handleNativeArray walk script arrays
 * and objects recursively to rebuild a Gson tree. Primitives travel as strings both ways, so
 * numbers and booleans lose their JSON type.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class NativeJSONObject extends NativeObject {
    public NativeJSONObject(JsonObject json) {
        Iterator<Map.Entry<String, JsonElement>> i = json.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, JsonElement> e = i.next();
            if (e.getValue() instanceof JsonObject) { // nested object, recurse
                put(e.getKey(), this, new NativeJSONObject(e.getValue().getAsJsonObject()));
            } else {
                put(e.getKey(), this, handleElement(e.getValue()));
            }
        }
    }

    public static Object handleArray(JsonArray array) {
        // The script array keeps the source length and order, and handleElement turns nested
        // arrays into nested NativeArrays.
        Object[] objects = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            objects[i] = handleElement(array.get(i));
        }
        return new NativeArray(objects);
    }

    /**
     * Arrays become NativeArrays, objects become NativeJSONObjects and JSON null becomes Java null.
     * Every other element goes through getAsString.
     */
    public static Object handleElement(JsonElement element) {
        if (element.isJsonArray()) {
            return handleArray(element.getAsJsonArray());
        } else if (element.isJsonObject()) {
            return new NativeJSONObject(element.getAsJsonObject());
        } else if (element.isJsonNull()) {
            return null;
        } else {
            // A JSON number 3 becomes "3" and true becomes "true".
            return element.getAsString();
        }
    }

    /**
     * Converts script values back into Gson trees. Null becomes JsonNull; anything else that is
     * neither an array nor an object becomes a string primitive.
     */
    static public JsonElement toJsonElement(Object o) {
        if (o instanceof NativeArray) {
            return handleNativeArray((NativeArray) o);
        } else if (o instanceof NativeObject) {
            JsonObject jo = new JsonObject();
            // Keys go through toString, and null values are handed to JsonObject.add, which Gson
            // stores as JsonNull.
            Set<Entry<Object, Object>> entries = ((NativeObject) o).entrySet();
            for (Entry<Object, Object> entry : entries) {
            jo.add(entry.getKey().toString(), entry.getValue() != null
                ? toJsonElement(entry.getValue())
                : null);
            }
            return jo;
        } else {
            // A script number 2.5 becomes the string primitive "2.5".
            return o == null ? JsonNull.INSTANCE : new JsonPrimitive(o.toString());
        }
    }

    static public JsonArray handleNativeArray(NativeArray array) {
        JsonArray ja = new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            // Each element is converted with toJsonElement, so nested script objects inside the
            // array are rebuilt too.
            ja.add(toJsonElement(array.get(i)));
        }
        return ja;
    }

}
