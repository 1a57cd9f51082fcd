package app.util;

import android.database.Cursor;
import android.os.Bundle;

import java.util.Map;

/**
 * Small builders used across the screens: the two-entry analytics bundle, and the step of the
 * cursor-row loops that stores one column and reads the next.
 */
public final class BundleFactory {
    private BundleFactory() {
    }

    public static Bundle of(String key1, String value1, String key2, String value2) {
        Bundle bundle = new Bundle();
        bundle.putString(key1, value1);
        bundle.putString(key2, value2);
        return bundle;
    }

    /** Puts value under key in map and returns the cursor's nextColumn of the current row. */
    public static String putAndRead(Map<String, ? super String> map, String key, String value, Cursor cursor, String nextColumn) {
        map.put(key, value);
        return cursor.getString(cursor.getColumnIndexOrThrow(nextColumn));
    }
}
