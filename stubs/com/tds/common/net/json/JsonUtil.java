// Stand-in for the outside common library's JSON-to-entity helper (not served by any registry).
package com.tds.common.net.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class JsonUtil {
    /** Builds the entity through its (JSONObject) constructor. */
    public static <T> T parse(JSONObject json, Class<T> clazz) {
        try {
            Constructor<T> c = clazz.getDeclaredConstructor(JSONObject.class);
            c.setAccessible(true);
            return c.newInstance(json);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no (JSONObject) constructor in " + clazz.getName(), e);
        }
    }
}
