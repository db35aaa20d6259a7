// Stand-in for React Native's JavaOnlyMap: a ReadableMap that holds the values of a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap implements ReadableMap {
    private final Map<String, Object> values;

    public JavaOnlyMap(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        Object value = values.get(name);
        if (value == null) return ReadableType.Null;
        if (value instanceof java.lang.Boolean) return ReadableType.Boolean;
        if (value instanceof java.lang.Number) return ReadableType.Number;
        if (value instanceof java.lang.String) return ReadableType.String;
        // React Native's JavaOnlyMap checks for ReadableMap and ReadableArray; here a
        // java.util.Map is Map and any other value is Array.
        return value instanceof Map ? ReadableType.Map : ReadableType.Array;
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (java.lang.Boolean) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((java.lang.Number) values.get(name)).intValue();
    }
}
