/*
 * A Gson deserializer that accepts a list type only as a JSON string, with ListType.fromString
 * choosing the value for known and unknown text alike.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.ListType;

import java.lang.reflect.Type;

/**
 * Reads the list type from a JSON string; unknown text gives the default of ListType.fromString.
 */
public class ListTypeDeserializer implements JsonDeserializer<ListType> {
    @Override
    public ListType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return ListType.fromString(primitive.getAsString());
            }
        }
        // For example, a JSON number or true ends here and fails the whole parse.
        throw new JsonParseException("Wrong list type");
    }
}
