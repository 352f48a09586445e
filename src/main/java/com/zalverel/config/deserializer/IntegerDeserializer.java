/*
 * Gson adapter that reads JSON numbers as int, turns any string into 0, and rejects every other
 * element with a JsonParseException.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class IntegerDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            final JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                // A fractional number is narrowed to int, so 3.7 gives 3.
                return primitive.getAsInt();
            } else if (primitive.isString()) {
                // Even a numeric string such as "42" yields 0, because its text is never parsed.
                return 0;
            }
        }
        throw new JsonParseException("Wrong integer");
    }
}
