// Replacement for the corelibrary's MMKVUtil (not served by any registry; MMKV's native library
// cannot load under Robolectric): the same typed key/value store over SharedPreferences.
package pers.cxd.corelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

import pers.cxd.corelibrary.AppHolder;

public class MMKVUtil {
    private static final String NAME = "mmkv.default";

    private static SharedPreferences prefs() {
        return AppHolder.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A value of another type than the default's counts as absent. byte[] is kept as Base64 text.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decode(String key, T defaultValue) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Set && defaultValue instanceof Set) {
            return (T) new HashSet<>((Set<String>) value);
        }
        if (value != null && defaultValue != null && defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }

    /**
     * null when absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decode(String key, Class<T> clazz) {
        Object value = prefs().getAll().get(key);
        if (clazz == byte[].class && value instanceof String) {
            return (T) Base64.decode((String) value, Base64.NO_WRAP);
        }
        if (value instanceof Set) {
            return (T) new HashSet<>((Set<String>) value);
        }
        return clazz.isInstance(value) ? (T) value : null;
    }

    @SuppressWarnings("unchecked")
    public static void encode(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (value instanceof byte[]) {
            editor.putString(key, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value == null) {
            editor.remove(key);
        } else {
            throw new IllegalArgumentException("unsupported type: " + value.getClass());
        }
        editor.apply();
    }
}
