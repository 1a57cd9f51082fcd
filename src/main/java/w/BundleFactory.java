package w;

import android.content.SharedPreferences;

import java.io.IOException;

import app.reader.BackupFile;
import app.reader.BibleBackupAgent;

/**
 * The backup's shared step for a boolean setting: the stored value (or its default) is written to
 * the backup file as an entry of the given name.
 */
public final class BundleFactory {
    public static void appendBoolean(SharedPreferences preferences, String key, boolean defaultValue, BackupFile file, String name) throws IOException {
        BackupFile.appendEntry(file, name, BibleBackupAgent.encodeBoolean(preferences.getBoolean(key, defaultValue)));
    }
}
