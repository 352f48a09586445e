/*
 * A Gson deserializer that reads a TabType only from a JSON string and lets TabType.fromString
 * decide the value.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.TabType;

import java.lang.reflect.Type;

/**
 * Reads a tab type from a JSON string; unknown text gives the default of TabType.fromString.
 */
public class TabTypeDeserializer implements JsonDeserializer<TabType> {
    @Override
    public TabType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return TabType.fromString(primitive.getAsString());
            }
        }
        // An object or array here stops the whole config parse.
        throw new JsonParseException("Wrong tab type");
    }
}
