package app.reader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;

/**
 * Layout: an 8-byte magic number, an 8-byte timestamp, then entries. When reading, the last 4
 * decrypted bytes hold the entry count. New backups are written to a name ending in "-", and
 * finalFile holds the same name without the dash.
 */
public final class BackupFile {
    public final BibleBackupAgent owner;
    public final File backupFile;
    public ByteBuffer buffer;
    public File finalFile;
    public byte[] payload;
    public boolean finished = false;
    public int entryCount = 0;
    public int readCursor = 0;
    public int marker = 0;

    /**
     * Append an entry (name length, data length, name, data) to the backup file,
     * unless writing has already finished.
     * @param fileName  The name of the entry
     * @param data      The data to add to the file
     */
    public static void appendEntry(BackupFile backup, String fileName, byte[] data) throws IOException {
        File file = backup.backupFile;

        // Build the entry header
        ByteBuffer nameData = ByteBuffer.allocate(fileName.length() + 8);
        nameData.putInt(fileName.length());
        nameData.putInt(data.length);
        nameData.put(fileName.getBytes());

        // Once finished is set, entries are dropped without error and entryCount stays the same.
        if(!backup.finished) { // append only if we haven't finished writing entries
            // Save the entry key+length data and the entry data itself
            FileUtils.writeByteArrayToFile(file, nameData.array(), true);
            FileUtils.writeByteArrayToFile(file, data, true);

            // Count the entry
            backup.entryCount++;
        }
    }

    /**
     * Open the given file name for reading
     * @param fileName  The base (not full path) name of the backup file to read the data of
     */
    public BackupFile(BibleBackupAgent owner, String fileName) throws IOException  {
        this.owner = owner;
        backupFile = new File(BibleBackupAgent.backupDir + "/" + fileName);
        // A missing file throws FileNotFoundException before anything is read.
        if (!backupFile.exists()) throw new FileNotFoundException();

        byte[] magicNumber = new byte[8];
        byte[] payload = FileUtils.readFileToByteArray(backupFile);

        byte[] encBytes;
        try{
            encBytes = BibleBackupAgent.crypt(Cipher.DECRYPT_MODE, payload);
        } catch(Exception e) {
            // If decryption fails, the constructor returns early, leaving buffer null and
            // entryCount 0.
            return;
        }
        buffer = ByteBuffer.allocate(encBytes.length).put(encBytes);
        // The entry count is stored in the last 4 bytes
        int countOffset = buffer.limit()-4;
        entryCount = buffer.getInt(countOffset);
        buffer.limit(countOffset);

        // After put(), the position sits at the end, so it is rewound to read the header. Reading
        // the header leaves the position at 16, the first entry.
        buffer.rewind();
        buffer.get(magicNumber);
        String head = new String(magicNumber);
        long time = buffer.getLong();
    }

    /**
     * Create a new backup file named after the current time and the session ID, and write its header.
     * @param owner      The backup agent to use for pulling file name info
     * @param autoBackup Whether this is an automatic backup
     */
    public BackupFile(BibleBackupAgent owner, boolean autoBackup) throws IOException {
        this.owner=owner;
        long backupDate = System.currentTimeMillis();
        String sessionID = (String) owner.activity.getSessionValue("sID");
        // An empty sID setting is replaced by a random 16-hex-character ID. That ID is only used
        // in this file name.
        if("".equals(sessionID)) {
            Random rand = new Random();
            StringBuilder hexString = new StringBuilder();
            // Each toHexString call yields 1 to 8 characters, so the loop runs until there are at
            // least 16 and then trims to 16.
            while(hexString.length() < 16) {
                hexString.append(Integer.toHexString(rand.nextInt()));
            }
            sessionID = hexString.substring(0,16);
        }
        String filename = autoBackup
                ?backupDate+"."+sessionID+"_autobackup.blb"
                :backupDate+"."+sessionID+"_backup.blb";
        backupFile = new File(BibleBackupAgent.backupDir + "/" + filename+"-");
        finalFile =  new File(BibleBackupAgent.backupDir + "/" + filename);
        // Write the 8-byte "magic number" to our temp file
        byte[] magicNumber = ByteBuffer.allocate(8).put("BLB_0001".getBytes()).array();
        // Passing false overwrites any earlier temp file. Every later write appends.
        FileUtils.writeByteArrayToFile(backupFile, magicNumber, false);

        // Append the backupDate to our temp file
        byte[] date = ByteBuffer.allocate(8).putLong(backupDate).array();
        FileUtils.writeByteArrayToFile(backupFile, date, true);
    }
}
