/*
 * Stand-in for SQLCipher for Android's SQLiteConnection (net.zetetic:sqlcipher-android), which
 * cannot be had here: one open connection on which a hook runs statements, handed on to the
 * framework database.
 */
package net.zetetic.database.sqlcipher;

import android.os.CancellationSignal;

public final class SQLiteConnection {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execute(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        db.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
    }
}
