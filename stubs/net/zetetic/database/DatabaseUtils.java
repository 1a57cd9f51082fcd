/*
 * Stand-in for SQLCipher for Android's DatabaseUtils (net.zetetic:sqlcipher-android), which cannot
 * be had here; hands on to the framework's android.database.DatabaseUtils.
 */
package net.zetetic.database;

import android.content.ContentValues;
import android.database.Cursor;

public final class DatabaseUtils {
    private DatabaseUtils() {
    }

    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
    }
}
