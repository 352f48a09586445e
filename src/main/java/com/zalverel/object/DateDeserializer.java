/*
 * Turns a JSON date string into a Date for Gson. When Config holds a timezone, it is read as a
 * number of hours and turned into a "+HHmm" or "-HHmm" offset. That offset is appended to the text
 * and parsed with a pattern ending in a zone field, so the Config offset, not the device zone,
 * fixes the instant. With no timezone, or when that parse fails, the text is read in the device's
 * default zone.
 */
package com.zalverel.object;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalverel.config.Config;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    @SuppressLint("SimpleDateFormat")
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Date result = null;
        String timezone = Config.instance().getTimezone();

        String dateString = json.getAsString();

        // Pattern kk reads hours from 1 to 24; no Locale is passed below, so the device's default
        // locale applies.
        String dateFormat = "yyyy-MM-dd kk:mm:ss";

        if (!TextUtils.isEmpty(timezone)) {
            // Both XX and ZZ accept an offset written as +HHmm, which is the form built below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dateFormat += "XX";
            } else {
                dateFormat += "ZZ";
            }

            // A timezone that is not a number leaves this at 0, so the offset becomes "+0000".
            double dblTimezone = 0;
            try {
                dblTimezone = Double.parseDouble(timezone);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int intTimezone = (int) dblTimezone;
            // Worked example: a timezone of "5.5" gives intTimezone 5 and minutes 30, so the
            // suffix is "+0530". A timezone of "-3.5" gives "-0330".
            int minutes = (int) ((dblTimezone - intTimezone) * 60);
            String strTimezone = String.format(Locale.US, "%02d%02d", Math.abs(intTimezone), Math.abs(minutes));
            strTimezone = (dblTimezone < 0 ? "-" : "+") + strTimezone;

            dateString += strTimezone;
        }

        DateFormat format = new SimpleDateFormat(dateFormat);

        try {
            result = format.parse(dateString);
        } catch (ParseException e) {
            try {
                e.printStackTrace();
                // The retry pattern has no zone field, so parsing stops after the seconds, ignores
                // the appended offset and uses the device zone.
                result = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(dateString);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Null when both patterns fail to parse.
        return result;
    }
}
