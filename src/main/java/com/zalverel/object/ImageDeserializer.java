/*
 * Reads one image structure from any of three JSON shapes. These are an object with url, width and
 * height keys, an array holding those three values in that order, or a bare string that is either
 * the URL or "false" for no image. Any exception is logged to Crashlytics when Fabric is running,
 * and the partly filled structure is still returned, so one malformed entry does not abort the
 * surrounding list.
 */
package com.zalverel.object;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;

public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {
    public static class IMAGE_FIELDS {
        public static String URL = "url";
        static String WIDTH = "width";
        static String HEIGHT = "height";
    }

    private static String getNullAsEmptyString(JsonElement element) {
        // A JSON null URL becomes "" so url keeps its non-null default.
        return element.isJsonNull() ? "" : element.getAsString();
    }

    @Override
    public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Image.ImageStructure image = new Image.ImageStructure();

        try {
            if (json instanceof JsonObject) {
                JsonElement urlElement = ((JsonObject) json).get(IMAGE_FIELDS.URL);
                // A missing key leaves the default: url "" and width or height 0.
                if(urlElement != null) {
                    image.url = getNullAsEmptyString(urlElement);
                }
                JsonElement widthElement = ((JsonObject) json).get(IMAGE_FIELDS.WIDTH);
                if (widthElement != null) {
                    image.width = widthElement.getAsInt();
                }
                JsonElement heightElement = ((JsonObject) json).get(IMAGE_FIELDS.HEIGHT);
                if (heightElement != null) {
                    image.height = heightElement.getAsInt();
                }
            } else if (json instanceof JsonArray) {
                // Elements are read by position; an array shorter than three raises an exception
                // caught below, keeping the values set before it.
                image.url = getNullAsEmptyString(((JsonArray) json).get(0));
                image.width = ((JsonArray) json).get(1).getAsInt();
                image.height = ((JsonArray) json).get(2).getAsInt();
            } else if (json instanceof JsonPrimitive) {
                // handle single-String false and url.
                if (!json.getAsString().equals("false")) {
                    // Reached for any primitive except "false"; a boolean false also reads as
                    // "false" and leaves url empty.
                    image.url = json.getAsString();
                }
            }
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }

        return image;
    }
}
