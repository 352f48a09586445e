/*
 * A Gson deserializer for CommentsSystem that takes only a JSON string and lets
 * CommentsSystem.fromString pick the value, including for text it does not know.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.CommentsSystem;

import java.lang.reflect.Type;

/**
 * Reads the comments system from a JSON string; unknown text gives the default of CommentsSystem.fromString.
 */
public class CommentsSystemDeserializer implements JsonDeserializer<CommentsSystem> {
    @Override
    public CommentsSystem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return CommentsSystem.fromString(primitive.getAsString());
            }
        }
        // Any non-string value fails the parse of the whole document, not just this field.
        throw new JsonParseException("Wrong comments system");
    }
}
