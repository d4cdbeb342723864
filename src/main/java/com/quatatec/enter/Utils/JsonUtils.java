/*
 * Reflection-based reader that copies annotated JSON keys into a new instance.
 */
package com.quatatec.enter.Utils;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class JsonUtils {

    /**
     * Fills the @JsonColunm fields of a new cls from a JSON object. A String field takes any value
     * as text, so a nested object or array arrives as its JSON text.
     */
    public static Object fromJson(String text, Class<?> cls) throws Exception {
        JSONObject json = new JSONObject(text);
        // cls needs an accessible no-argument constructor, or newInstance throws.
        Object result = cls.newInstance();
        // Only fields declared by cls itself are seen, not inherited ones.
        for (Field field : cls.getDeclaredFields()) {
            JsonColunm colunm = field.getAnnotation(JsonColunm.class);
            // isNull is true both for a missing key and for JSON null, so in either case the field
            // keeps its default.
            if (colunm == null || json.isNull(colunm.name())) {
                continue;
            }
            Object value = json.get(colunm.name());
            field.setAccessible(true);
            // A non-String field gets the parsed value as it is, so its type must accept that
            // value or set throws.
            field.set(result, field.getType() == String.class ? value.toString() : value);
        }
        return result;
    }
}
