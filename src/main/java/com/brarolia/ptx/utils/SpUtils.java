/*
 * Writes and reads values in one private SharedPreferences file, fetched from the application
 * instance on every call. Writes pick the typed setter from the runtime type of the value, and
 * reads pick the typed getter from the runtime type of the default.
 */
package com.brarolia.ptx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarolia.ptx.app.AMTApplication;

/**
 * SharedPreferences 存取，按默认值的类型读写
 */
public class SpUtils {
    private static final String NAME = "ptx_sp";

    private static SharedPreferences sp() {
        return AMTApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString() text, and a null value is written as a
            // null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including null, is cast to String. A read must therefore pass a
        // default of the type that was written: put("k", 5) is read back with an Integer default
        // such as 0.
        return sp.getString(key, (String) defaultValue);
    }
}
