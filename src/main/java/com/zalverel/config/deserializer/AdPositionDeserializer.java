/*
 * Turns a JSON string into an AdPosition through AdPosition.fromString and rejects every other
 * JSON shape.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.AdPosition;

import java.lang.reflect.Type;

/**
 * Reads an ad position from a JSON string; unknown text gives the default of AdPosition.fromString.
 */
public class AdPositionDeserializer implements JsonDeserializer<AdPosition> {
    @Override
    public AdPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return AdPosition.fromString(primitive.getAsString());
            }
        }
        // A JSON null is handled by Gson before this method is called, so the field simply stays
        // null.
        throw new JsonParseException("Wrong ad position");
    }
}
