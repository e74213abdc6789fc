/*
 * Encodes a Customer as one prefixed JSON string, either email or account_id followed by a colon
 * and the value, and decodes such a string back into a Customer carrying only that one field.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class RecipientSerializer implements TypeSerializer<Customer> {
    @Override
    public JsonElement serialize(Customer customer) {
        // Email takes precedence over account id; with neither, an empty string is written, which
        // deserialize turns back into null. No customer is written as JSON null.
        if (customer == null) {
            return JsonNull.INSTANCE;
        }
        if (Strings.isValid(customer.getEmail())) {
            return new JsonPrimitive("email:" + customer.getEmail());
        } else if (customer.getAccountId() != null) {
            return new JsonPrimitive("account_id:" + customer.getAccountId());
        }
        return new JsonPrimitive("");
    }

    @Override
    public Object deserialize(JsonElement element) {
        if (element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            // Splitting on every colon keeps only the text before any second colon; an empty
            // string gives one piece, so no prefix matches and null is returned.
            String[] pieces = element.getAsString().split(":");
            if ("email".equals(pieces[0])) {
                return new Customer(null, null, pieces[1]);
            } else if ("account_id".equals(pieces[0])){
                // A non-numeric id makes parseInt throw NumberFormatException, which is not caught
                // here.
                Integer id = Integer.parseInt(pieces[1]);
                return new Customer(id, null, null);
            }
        }
        return null;
    }

}
