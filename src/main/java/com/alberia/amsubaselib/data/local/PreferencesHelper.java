/*
 * Stores app settings as strings in one private preferences file that every instance shares;
 * getInstance lazily builds one synchronized instance.
 */
package com.alberia.amsubaselib.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储，所有实例共用同一个文件
 */
public class PreferencesHelper {

    private static final String PREF_FILE_NAME = "amsu_pref_file";
    private static PreferencesHelper instance;
    private final SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public Object getPref(String key) {
        // Reads from a snapshot of all entries, so it returns null when the key is absent.
        return prefs.getAll().get(key);
    }

    public String getPref(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void savePref(String key, Object value) {
        // Values are saved as their String.valueOf text, so a null value becomes "null"; apply
        // writes to disk in the background.
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }
}
