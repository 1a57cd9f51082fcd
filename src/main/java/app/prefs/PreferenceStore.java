/*
 * Wraps the default SharedPreferences for a context. Each write opens its own editor and calls
 * apply, so reads see the value at once while the disk write happens in the background. Each
 * getter returns its default when the key is absent. putInt and putLong come in two overloads that
 * differ only in whether the value or the key comes first.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * The app's settings: the default SharedPreferences, read through prefs and written through the
 * put methods, each of which applies at once. The value-first overloads take the value before
 * the key.
 */
public final class PreferenceStore {
    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // Every PreferenceStore made from the same app context shares this file, so keys must be
        // unique across the app.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(long value, String key) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(long defaultValue, String key) {
        return prefs.getLong(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
