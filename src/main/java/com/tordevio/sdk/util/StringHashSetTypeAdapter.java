/*
 * Gson adapter that writes a set of strings as a JSON array and reads such an array back into a
 * new HashSet. Output order follows the set's iteration order, and duplicate strings in the input
 * collapse to one entry.
 */
package com.tordevio.sdk.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashSet;

public class StringHashSetTypeAdapter extends TypeAdapter<HashSet<String>> {
    public void write(JsonWriter writer, HashSet<String> set) throws IOException {
        writer.beginArray();
        for (String element : set) {
            writer.value(element);
        }
        writer.endArray();
    }
    public HashSet<String> read(JsonReader reader) throws IOException {
        HashSet<String> set = new HashSet<>();
        reader.beginArray();
        while (reader.hasNext()) {
            set.add(reader.nextString());
        }
        reader.endArray();
        return set;
    }
}
