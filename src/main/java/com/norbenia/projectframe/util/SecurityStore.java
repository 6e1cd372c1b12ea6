/*
 * Wraps the private SharedPreferences file "security" with typed getters that default to "", false
 * or 0. Each setter calls commit, so the value is written before the setter returns.
 */
package com.norbenia.projectframe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储（SharedPreferences "security"）：登录信息、当前家庭等
 */
public class SecurityStore {
    private final SharedPreferences prefs;

    public SecurityStore(Context context) {
        prefs = context.getSharedPreferences("security", Context.MODE_PRIVATE);
    }

    /**
     * 值的文本，不存在时为 ""
     */
    public String getString(String key) {
        // Reads through getAll, so a value of any stored type comes back as text: a stored int 5
        // gives "5" rather than the ClassCastException that getString would throw.
        Object value = prefs.getAll().get(key);
        return value == null ? "" : value.toString();
    }

    public void putString(String key, String value) {
        // commit runs the write on the calling thread and waits for it to finish.
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Removes every key in the file, not only the ones written through this class.
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
