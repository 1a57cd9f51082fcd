package app.callbacks;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

/**
 * Hook for opening a database moved from an older SQLCipher format: after the key is set,
 * cipher_migrate upgrades the file. Mode 8 is the only one.
 */
public final class CipherHook implements SQLiteDatabaseHook {
    public final int mode;

    public CipherHook(int mode) {
        this.mode = mode;
    }

    @Override
    public void preKey(SQLiteConnection connection) {
    }

    @Override
    public void postKey(SQLiteConnection connection) {
        connection.execute("PRAGMA cipher_migrate", null, null);
    }
}
