/*
 * Converts Date values to and from JSON strings holding only the year, month and day, dropping the
 * time of day. Each call builds a fresh SimpleDateFormat, so no formatter state is shared between
 * calls.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements TypeSerializer<Date> {
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd"; 

    @Override
    public JsonElement serialize(Date obj) {
        return new JsonPrimitive(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(obj));
    }

    @Override
    public Object deserialize(JsonElement json) {
        try {
            if (json instanceof JsonNull) {
                return null;
            }
            // A string that fails to parse falls through to the final null, the same result as
            // JSON null.
            return new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(json.getAsString());
        } catch (ParseException e) {
            // TODO throw a more elegant exception
            e.printStackTrace();
        }
        return null;
    }

}
