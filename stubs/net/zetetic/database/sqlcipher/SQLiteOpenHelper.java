/*
 * Stand-in for SQLCipher for Android's SQLiteOpenHelper (net.zetetic:sqlcipher-android), which
 * cannot be had here. The app opens its files itself through SQLiteDatabase.openDatabase, so this
 * base only keeps what the subclass calls: the constructor, the two callbacks and close().
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The helper opens no database of its own, so there is nothing more to close here. */
    public synchronized void close() {
    }
}
