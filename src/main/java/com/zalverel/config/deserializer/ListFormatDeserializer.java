/*
 * Maps a JSON string to a ListFormat through ListFormat.fromString; any non-string JSON makes
 * Gson's parse fail.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.ListFormat;

import java.lang.reflect.Type;

/**
 * Reads the list format from a JSON string; unknown text gives the default of ListFormat.fromString.
 */
public class ListFormatDeserializer implements JsonDeserializer<ListFormat> {
    @Override
    public ListFormat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                // The text is passed on as it is, with no trimming or case change here.
                return ListFormat.fromString(primitive.getAsString());
            }
        }
        throw new JsonParseException("Wrong list format");
    }
}
