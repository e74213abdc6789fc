/*
 * Turns numbers into JSON strings with at most four decimal places, and reads any JSON number or
 * numeric string back as a Double.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberSerializer implements TypeSerializer<Number> {
    @Override
    public JsonElement serialize(Number number) {
        if (number == null) {
            return JsonNull.INSTANCE;
        } else {
            // Serialize to strip off the trailing ".0" for all whole numbers
            DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
            // The pattern rounds half-even to four places, so 2.50 gives 2.5 and 3.0 gives 3;
            // Locale.ROOT keeps a dot as the separator whatever the device locale.
            String asString = format.format(number).replaceAll("\\.$", "");
            return new JsonPrimitive(asString);
        }
    }

    @Override
    public Object deserialize(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        return element.getAsDouble(); // We only use doubles
    }

}
