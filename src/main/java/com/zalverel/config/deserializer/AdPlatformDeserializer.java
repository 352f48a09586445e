/*
 * A Gson deserializer that accepts an ad platform only as a JSON string and leaves the mapping of
 * its text to AdPlatform.fromString.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.AdPlatform;

import java.lang.reflect.Type;

/**
 * Reads the ad platform from a JSON string; unknown text gives the default of AdPlatform.fromString.
 */
public class AdPlatformDeserializer implements JsonDeserializer<AdPlatform> {
    @Override
    public AdPlatform deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return AdPlatform.fromString(primitive.getAsString());
            }
        }
        // Numbers, booleans, arrays and objects stop the whole parse here instead of taking the
        // default.
        throw new JsonParseException("Wrong ad platform");
    }
}
