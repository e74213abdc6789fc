/*
 * Converts dates to and from JSON strings. Writing always produces UTC with milliseconds and a
 * literal Z. Reading first rewrites the offset into the +hhmm form, then tries the two patterns in
 * turn. The parsed instant is returned as the subclass Gson asked for, so one registered adapter
 * can serve Date, Timestamp and java.sql.Date fields.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for Date, java.sql.Timestamp and java.sql.Date as ISO 8601 text in UTC, e.g.
 * "2025-01-14T13:00:00.000Z". Reads offsets written as Z, +0000 or +00:00, with or without
 * milliseconds.
 */
public class Iso8601DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The order matters: the form with milliseconds is tried first, and the form without is the
     * fallback. For example, "2025-01-14T13:00:00Z" becomes "2025-01-14T13:00:00+0000", fails the
     * first pattern and matches the second.
     */
    private static final String[] PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"
    };

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        if (date == null) {
            return JsonNull.INSTANCE;
        }
        // The literal 'Z' is correct only because the zone is set to UTC on the next line. A new
        // formatter is built per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // JSON null and a missing value both read as a null date.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Z and +hh:mm are rewritten as +hhmm, which SimpleDateFormat's Z reads everywhere.
        String text = json.getAsString().trim()
            .replaceAll("Z$", "+0000")
            .replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : PATTERNS) {
            try {
                // A fresh formatter per attempt avoids sharing SimpleDateFormat between threads.
                // An offset such as "+02:00", rewritten to "+0200", yields the matching UTC
                // instant.
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
                // Compares the requested type exactly, so only these two subclasses get converted,
                // and any other type receives the plain Date.
                if (type == Timestamp.class) {
                    return new Timestamp(date.getTime());
                } else if (type == java.sql.Date.class) {
                    return new java.sql.Date(date.getTime());
                }
                return date;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached only after both patterns fail. Gson passes this exception on to the caller of
        // fromJson.
        throw new JsonParseException("Not an ISO 8601 date: " + json.getAsString());
    }
}
