package com.fenvitix.tools.json;

import android.graphics.Rect;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's data classes: the JSON constructors fill every public field marked @JsonProp,
 * of the class and its superclasses, from the key it names. Absent keys leave the field as it is.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Class<?> cls = getClass(); cls != JsonSerializable.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                if (prop == null || !json.has(prop.value()) || json.isNull(prop.value())) {
                    continue;
                }
                try {
                    Object value = json.get(prop.value());
                    JsonList list = field.getAnnotation(JsonList.class);
                    if (list != null) {
                        field.set(this, toList((JSONArray) value, elementClass(list.value(), cls)));
                    } else {
                        field.set(this, convert(value, field.getType()));
                    }
                } catch (Exception e) {
                    INTLLog.w(cls.getSimpleName() + "." + field.getName() + " not read from json : " + e);
                }
            }
        }
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    private static Class<?> elementClass(String name, Class<?> declaring) throws ClassNotFoundException {
        if ("Rect".equals(name)) {
            return Rect.class;
        }
        if (name.indexOf('.') < 0) {
            name = declaring.getPackage().getName() + "." + name;
        }
        return Class.forName(name);
    }

    private static ArrayList<Object> toList(JSONArray array, Class<?> type) throws Exception {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : convert(array.get(i), type));
        }
        return list;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
        }
        if (type == Rect.class) {
            JSONObject rect = (JSONObject) value;
            return new Rect(rect.optInt("left"), rect.optInt("top"), rect.optInt("right"), rect.optInt("bottom"));
        }
        if (JsonSerializable.class.isAssignableFrom(type)) {
            return type.getConstructor(JSONObject.class).newInstance((JSONObject) value);
        }
        return value;
    }
}
