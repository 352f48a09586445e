/*
 * A Gson deserializer that turns a JSON string into a NavigationType through
 * NavigationType.fromString; other JSON values fail the parse.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.NavigationType;

import java.lang.reflect.Type;

/**
 * Reads a navigation type from a JSON string; unknown text gives the default of NavigationType.fromString.
 */
public class NavigationTypeDeserializer implements JsonDeserializer<NavigationType> {
    @Override
    public NavigationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                // A missing or null type never reaches here; Navigation.getType turns that null
                // into LINK.
                return NavigationType.fromString(primitive.getAsString());
            }
        }
        throw new JsonParseException("Wrong navigation type");
    }
}
