/*
 * Gson adapter for LoginType that returns OAUTH whenever PianoClient reports itself enabled.
 * Otherwise it maps a JSON string through LoginType.fromString and throws for any non-string
 * element.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.PianoClient;

import java.lang.reflect.Type;

public class LoginTypeDeserializer implements JsonDeserializer<LoginType> {
    @Override
    public LoginType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // This is checked before the element is inspected, so while it is enabled even a number or
        // object in the JSON yields OAUTH instead of an exception.
        if (PianoClient.isEnabled()) {
            return LoginType.OAUTH;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                return LoginType.fromString(primitive.getAsString());
            }
        }
        throw new JsonParseException("Wrong login type");
    }
}
