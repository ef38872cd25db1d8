package com.zennerix.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson adapter for the backend's dates, "yyyy-MM-dd HH:mm:ss" in GMT with or without a "+hhmm"
 * offset (FormattingUtil.parseJsonDate). Dates are written with the offset, as the app sends them.
 * A string neither form reads becomes null.
 */
public class AdaptiveJsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return FormattingUtil.parseJsonDate(json.getAsString());
    }

    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(FormattingUtil.formatDateWithTimezone(date));
    }
}
