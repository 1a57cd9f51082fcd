/*
 * Plain holder for a backup's path, name and whether it was automatic.
 */
package app.reader;

public final class BackupInfo {
    public String path, name;
    public boolean autoBackup;
}
