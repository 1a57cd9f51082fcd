/*
 * Stand-in for SQLCipher for Android's SQLiteDatabaseHook (net.zetetic:sqlcipher-android), which
 * cannot be had here. The stand-in SQLiteDatabase never calls it.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
