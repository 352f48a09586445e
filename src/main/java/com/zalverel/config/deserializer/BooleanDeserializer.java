/*
 * Reads a Boolean from any JSON primitive: booleans are kept as they are, and numbers and strings
 * follow the rules below.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads booleans leniently: a number is true when it is not 0, and a string is true when it is
 * "true" or "1", ignoring case.
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            final JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                // Compared as a double, so 0 and 0.0 are false while 2, -1 and 0.5 are true.
                return primitive.getAsDouble() != 0;
            } else if (primitive.isString()) {
                final String value = primitive.getAsString();
                // "TRUE" and "True" give true, but "yes", "0", "" and " 1" give false, since "1"
                // must match exactly.
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            }
        }
        // Arrays and objects fail the whole parse.
        throw new JsonParseException("Wrong boolean");
    }
}
