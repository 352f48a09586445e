/*
 * Reads an OpeningMethod from a JSON string through OpeningMethod.fromString and rejects every
 * other kind of JSON value.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.OpeningMethod;

import java.lang.reflect.Type;

/**
 * Reads an opening method from a JSON string; unknown text gives the default of OpeningMethod.fromString.
 */
public class OpeningMethodDeserializer implements JsonDeserializer<OpeningMethod> {
    @Override
    public OpeningMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return OpeningMethod.fromString(primitive.getAsString());
            }
        }
        // A null or missing field skips this method, and Navigation.getOpeningMethod then reports
        // INTERNAL.
        throw new JsonParseException("Wrong opening method");
    }
}
