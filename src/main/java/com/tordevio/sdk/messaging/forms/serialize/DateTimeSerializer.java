/*
 * Writes Date values as timestamps with a numeric zone offset and reads them back, falling back to
 * an older form with milliseconds and a literal Z. The three formatters are static and shared by
 * every call of both methods.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeSerializer implements TypeSerializer<Date> {
    protected final static DateFormat SERIALIZED_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    public final static DateFormat TRUNCATED_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    protected final static DateFormat OLD_SERIALIZED_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public JsonElement serialize(Date date) {
        return new JsonPrimitive(SERIALIZED_DATETIME_FORMAT.format(date));
    }

    @Override
    public Object deserialize(JsonElement json) {
        try {
            if (json != null && !json.isJsonNull()) {
                // Validate against the zoned format, then parse again without the timezone
                String strDate = json.getAsString();
                SERIALIZED_DATETIME_FORMAT.parse(strDate);
                // The offset pattern writes five characters such as -0800, so cutting five leaves
                // the local date and time; that part is parsed in the default zone and the offset
                // itself is ignored.
                return TRUNCATED_DATETIME_FORMAT.parse(strDate.substring(0, strDate.length() - 5));
            } else {
                return null;
            }
        } catch (ParseException pe) {
            // Reached when the zoned parse fails; if the old form fails too, the first exception
            // is printed and null returned.
            try {
                // Try parsing the old style of date
                return OLD_SERIALIZED_DATETIME_FORMAT.parse(json.getAsString());
            } catch (ParseException e) {
                // TODO throw a more elegant exception
                pe.printStackTrace();
                return null;
            }
        }
    }

}
