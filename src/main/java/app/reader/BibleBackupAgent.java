/*
 * Creates and restores encrypted backups of the reader's four user databases and a fixed set of
 * its preferences. doBackup has a BackupFile session collect each v4 database file and each
 * preference as a keyed entry, appends a four-byte entry count, encrypts the result with triple
 * DES in CBC mode into the final file, then prunes old auto-backups. doRestore walks the session's
 * decoded buffer entry by entry; it replaces or merges databases according to per-database restore
 * flags and writes preferences back according to a one-letter type prefix. checkEnvironment must
 * run first, because it sets the static paths that every other method reads.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.zendalin.blb.BibleReaderActivity;

import android.text.TextUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import app.prefs.PreferenceStore;
import w.BundleFactory;

public final class BibleBackupAgent
{
	public BibleReaderActivity activity;

	/**
	 * Key names used by older backups. Restore writes these entries under databases/ and then
	 * converts them. checkEnvironment also uses these names to size the current v4 files, since
	 * those files carry the same base names.
	 */
	public static final ArrayList<String> databaseNames =
		new ArrayList<>(Arrays.asList("highlights", "history", "favorites", "notes"));

	/**
	 * Entry keys that doBackup writes for the current databases. The files on disk drop the "_v4"
	 * suffix, so "notes_v4" is stored as databases/v4/notes.blb.
	 */
	public static final ArrayList<String> databaseNamesV4 = new ArrayList<>(Arrays.asList("highlights_v4", "history_v4", "favorites_v4", "notes_v4"));

	/**
	 * Only entries whose key is listed here are applied as preferences, and doRestore first
	 * removes every listed key. BOOK_MARKS is accepted on restore and redirected to FAVOR_ITES,
	 * although doBackup never writes it.
	 */
	public static final ArrayList<String> prefKeys = new ArrayList<>(
		Arrays.asList("PORTRAIT_LANDSCAPE", "KEEP_SCREEN_ON", "DARK_THEME", "RED_LETTER", "VERSE_NUMS", "FOOT_NOTES", "BOOK_MARKS", "FAVOR_ITES",
			"SCRIPTURE_FILLIN", "NOTES_AUTOSAVE", "PARA_MARKERS", "PERICOPE", "FONT_SIZE", "LINE_HEIGHT", "SCROLL_SPEED", "APP_AUTOSAVE",
			"LAST_AUTO_BACKUP", "COPY_ORDER", "CO_LINE", "CO_PARAGRAPH", "CO_REF_DELIMS", "CO_NUM_DELIMS", "CO_ABBREV", "CO_QUOTED", "CO_SQRBRKT",
			"CHAPTER_SWIPE", "WLC_VOWELS", "WLC_CANTILLATIONS", "AUDIO_PLAYER_CONTINUOUS", "AUDIO_PLAYER_BIBLE_SOURCE", "AUDIO_PLAYER_PLAYBACK_SPEED",
			"AUDIO_PLAYER_REPEAT", "ReadingPlanID", "ChaptersRead", "ChaptersTagged", "StartDate", "Accountability", "LastUpdated"));

	/**
	 * Static paths stay null until checkEnvironment assigns them. listBackups and doBackup
	 * dereference or concatenate them without checking.
	 */
	public static File backupDir;
	public static File importsDir;
	public static String filesPath;

	public final PreferenceStore prefs;

	public Context context;

	/**
	 * A new session replaces this one on each doBackup or doRestore call. doRestore also stores
	 * its per-entry lengths and payload in it.
	 */
	public BackupFile session;

	/**
	 * Filled at the start of doRestore with one entry per database. True means the backup is
	 * merged into an existing database; false means the existing database is replaced.
	 */
	public final HashMap<String, Boolean> restoreFlags = new HashMap<>();

	/**
	 * Used together with timeFormat to build the display name of each backup from the epoch in its
	 * file name.
	 */
	public static final SimpleDateFormat dateFormat =
		new SimpleDateFormat("EE, MMM d, y", Locale.US);
	public static final SimpleDateFormat timeFormat =
		new SimpleDateFormat("h:mm a", Locale.US);

	public BibleBackupAgent(BibleReaderActivity activity)
	{
		this.activity = activity;
		this.context = this.activity.getApplicationContext();

		this.prefs = new PreferenceStore(this.context);
	}

	/**
	 * Decrypts the whole file in memory and compares the first eight plaintext bytes with the
	 * format tag. Any failure returns false: an unreadable file, bad padding, or plaintext shorter
	 * than eight bytes (arraycopy throws).
	 */
	public static boolean isBackupFile(File file)
	{
		try
		{
			byte[] decryptedArray = crypt(Cipher.DECRYPT_MODE, FileUtils.readFileToByteArray(file));
			byte[] magicHeader = new byte[8];
			System.arraycopy(decryptedArray, 0, magicHeader, 0, 8);

			return (("BLB_0001").equals(new String(magicHeader)));
		}
		catch (Exception e)
		{
		}

		return false;
	}

	/**
	 * In encrypt mode the output is an 8-byte random IV followed by the ciphertext. Decrypt mode
	 * expects that same layout. A 4-byte input pads to one 8-byte block, so it encrypts to 16
	 * bytes. Any mode other than encrypt or decrypt reaches init with a null IV.
	 */
	public static byte[] crypt(int mode, byte[] contents) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Placeholder for the key material; DESedeKeySpec needs 24 bytes after the offset
		byte[] obfuscatedKey = new byte[467];
		// Offset 443 plus the 24 key bytes ends exactly at the array length of 467.
		DESedeKeySpec keySpec = new DESedeKeySpec(obfuscatedKey, 443);
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
		final Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		byte[] iv = null;
		byte[] payload = null;

		if (mode == Cipher.ENCRYPT_MODE)
		{
			iv = generateSalt();
			payload = new byte[contents.length];
			System.arraycopy(contents, 0, payload, 0, contents.length);
		}
		else if (mode == Cipher.DECRYPT_MODE)
		{
			// Input shorter than eight bytes makes this arraycopy throw before any decryption is
			// attempted.
			iv = new byte[8];
			System.arraycopy(contents, 0, iv, 0, 8);
			payload = new byte[contents.length - 8];
			System.arraycopy(contents, 8, payload, 0, contents.length - 8);
		}

		des.init(mode, key, new IvParameterSpec(iv));

		if (mode == Cipher.ENCRYPT_MODE)
		{
			byte[] output = des.doFinal(payload);
			// Prepends the IV so that decrypt mode can recover it from the first eight bytes.
			byte[] data = new byte[output.length + 8];
			System.arraycopy(iv, 0, data, 0, 8);
			System.arraycopy(output, 0, data, 8, output.length);

			return data;
		}
		else if (mode == Cipher.DECRYPT_MODE)
		{
			return des.doFinal(payload);
		}

		return null;
	}

	/**
	 * Eight bytes matches the DESede block size, which a CBC IV must equal. Returns null only if
	 * SecureRandom throws.
	 */
	public static byte[] generateSalt()
	{
		try
		{
			SecureRandom random = new SecureRandom();
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);

			return bytes;
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Lists files named like "<digits>.<hex>_backup.blb" or "<digits>.<hex>_autobackup.blb" whose
	 * contents decrypt to the format tag. The files are sorted by name and walked in reverse, so
	 * that names whose leading numbers have the same digit count come out newest first. path holds
	 * only the bare file name, not a full path.
	 */
	public static ArrayList<BackupInfo> listBackups()
	{
		final RegexFileFilter fileFilter = new RegexFileFilter("^\\d+\\.[a-f0-9]+_(?:auto)?backup\\.blb$");
		final File[] dirFiles = BibleBackupAgent.backupDir.listFiles((FileFilter) fileFilter);
		final ArrayList<BackupInfo> backupsList = new ArrayList<>();
		if (dirFiles == null || dirFiles.length <= 0)
		{
			return backupsList;
		}
		Arrays.sort(dirFiles);
		for (int i = dirFiles.length - 1; i >= 0; i--)
		{
			if (!isBackupFile(dirFiles[i]))
			{
				continue;
			}
			BackupInfo newBackup = new BackupInfo();
			newBackup.autoBackup = false;
			String filename = dirFiles[i].getName();
			// The digits before the first dot are read as epoch milliseconds. The regex guarantees
			// digits are there, so only a value too large for a long fails to parse.
			long epoch = Long.parseLong(filename.substring(0, filename.indexOf('.')));
			Date timeObj = new Date(epoch);
			newBackup.name = dateFormat.format(timeObj) + " " + timeFormat.format(timeObj);
			newBackup.path = filename;
			backupsList.add(newBackup);
		}

		return backupsList;
	}

	public final boolean doBackup(boolean auto) throws IOException
	{
		this.session = new BackupFile(this, auto);
		Log.i("BACKUP_RESTORE_AGENT", "doBackup called");
		long startTime = System.currentTimeMillis();
		String db;
		String dbPath;

		// A missing or empty database file has length 0 and is skipped, so it produces no entry in
		// the backup.
		for (String classicDbName : BibleBackupAgent.databaseNamesV4)
		{
			dbPath = filesPath + "/databases/v4/";
			db = classicDbName.replace("_v4", "");
			final File dbFile = new File(dbPath + db + ".blb");
			final int len = (int) dbFile.length();
			if (len > 0)
			{
				final BibleDatabase dbInstance = BibleDatabase.getInstance(this.context, db);
				byte[] bytes;
				// Closing the instance under the shared lock before reading means the bytes are
				// taken from a closed, consistent file. The entry key keeps "_v4" so that restore
				// routes it to the v4 branch.
				synchronized (BibleReaderActivity.databaseLock)
				{
					File dbFil = new File(dbInstance.path);
					dbInstance.close();
					bytes = FileUtils.readFileToByteArray(dbFil);
				}
				BackupFile.appendEntry(this.session, db + "_v4", bytes);
			}
		}
		long endTime = System.currentTimeMillis();
		Log.i("BACKUP_RESTORE_AGENT", "processDatabases took " + (endTime - startTime) + "ms");
		// Save Preferences
		final BackupFile file = this.session;
		long prefsStartTime = System.currentTimeMillis();
		final PreferenceStore prefs;
		final SharedPreferences sharedPrefs;
		prefs = this.prefs;
		sharedPrefs = this.prefs.prefs;
		// Each preference value is stored as a type letter followed by text, the format that
		// doRestore's switch decodes. The defaults shown here are what gets written when a key is
		// unset.
		BackupFile.appendEntry(file, "PORTRAIT_LANDSCAPE", encodeString(sharedPrefs.getString("PORTRAIT_LANDSCAPE", "off")));
		BundleFactory.appendBoolean(sharedPrefs, "KEEP_SCREEN_ON", false, file, "KEEP_SCREEN_ON");
		BundleFactory.appendBoolean(sharedPrefs, "DARK_THEME", false, file, "DARK_THEME");
		BundleFactory.appendBoolean(sharedPrefs, "RED_LETTER", true, file, "RED_LETTER");
		BundleFactory.appendBoolean(sharedPrefs, "VERSE_NUMS", true, file, "VERSE_NUMS");
		BundleFactory.appendBoolean(sharedPrefs, "FOOT_NOTES", true, file, "FOOT_NOTES");
		BundleFactory.appendBoolean(sharedPrefs, "FAVOR_ITES", true, file, "FAVOR_ITES");
		BundleFactory.appendBoolean(sharedPrefs, "SCRIPTURE_FILLIN", true, file, "SCRIPTURE_FILLIN");
		BundleFactory.appendBoolean(sharedPrefs, "NOTES_AUTOSAVE", true, file, "NOTES_AUTOSAVE");
		BundleFactory.appendBoolean(sharedPrefs, "PARA_MARKERS", true, file, "PARA_MARKERS");
		BundleFactory.appendBoolean(sharedPrefs, "PERICOPE", true, file, "PERICOPE");
		BackupFile.appendEntry(file, "FONT_SIZE", encodeInt(sharedPrefs.getInt("FONT_SIZE", 110)));
		BackupFile.appendEntry(file, "LINE_HEIGHT", encodeInt(sharedPrefs.getInt("LINE_HEIGHT", 140)));
		BackupFile.appendEntry(file, "SCROLL_SPEED", encodeInt(sharedPrefs.getInt("SCROLL_SPEED", 10)));
		BundleFactory.appendBoolean(sharedPrefs, "APP_AUTOSAVE", true, file, "APP_AUTOSAVE");
		BackupFile.appendEntry(file, "LAST_AUTO_BACKUP", encodeLong(prefs.getLong(0L, "LAST_AUTO_BACKUP")));
		BundleFactory.appendBoolean(sharedPrefs, "COPY_ORDER", false, file, "COPY_ORDER");
		BackupFile.appendEntry(file, "CO_LINE", encodeString(sharedPrefs.getString("CO_LINE", "co_llrv")));
		BackupFile.appendEntry(file, "CO_PARAGRAPH", encodeString(sharedPrefs.getString("CO_PARAGRAPH", "co_prv")));
		BackupFile.appendEntry(file, "CO_REF_DELIMS", encodeString(sharedPrefs.getString("CO_REF_DELIMS", "co_rdn")));
		BackupFile.appendEntry(file, "CO_NUM_DELIMS", encodeString(sharedPrefs.getString("CO_NUM_DELIMS", "co_ndnn")));
		BundleFactory.appendBoolean(sharedPrefs, "CO_ABBREV", false, file, "CO_ABBREV");
		BundleFactory.appendBoolean(sharedPrefs, "CO_QUOTED", false, file, "CO_QUOTED");
		BundleFactory.appendBoolean(sharedPrefs, "CO_SQRBRKT", true, file, "CO_SQRBRKT");
		BundleFactory.appendBoolean(sharedPrefs, "CHAPTER_SWIPE", true, file, "CHAPTER_SWIPE");
		BundleFactory.appendBoolean(sharedPrefs, "WLC_VOWELS", true, file, "WLC_VOWELS");
		BundleFactory.appendBoolean(sharedPrefs, "WLC_CANTILLATIONS", true, file, "WLC_CANTILLATIONS");
		BundleFactory.appendBoolean(sharedPrefs, "AUDIO_PLAYER_CONTINUOUS", false, file, "AUDIO_PLAYER_CONTINUOUS");
		BackupFile.appendEntry(file, "AUDIO_PLAYER_BIBLE_SOURCE", encodeString(sharedPrefs.getString("AUDIO_PLAYER_BIBLE_SOURCE", "kjv_n")));
		// Floats have no encode helper, so the 'f' prefix is added inline. A speed of 1.0f becomes
		// "f1.0".
		BackupFile.appendEntry(file, "AUDIO_PLAYER_PLAYBACK_SPEED", ("f" + Float.toString(sharedPrefs.getFloat("AUDIO_PLAYER_PLAYBACK_SPEED", 1.0f))).getBytes());
		BundleFactory.appendBoolean(sharedPrefs, "AUDIO_PLAYER_REPEAT", false, file, "AUDIO_PLAYER_REPEAT");
		BackupFile.appendEntry(file, "ReadingPlanID", encodeInt(sharedPrefs.getInt("ReadingPlanID", 0)));
		try
		{
			BackupFile.appendEntry(file, "ChaptersRead", encodeString(sharedPrefs.getString("ChaptersRead", "")));
		}
		catch (ClassCastException e)
		{
			// ChaptersRead may be stored as a string set instead of a string
			BackupFile.appendEntry(file, "ChaptersRead", ("h" + TextUtils.join(",", sharedPrefs.getStringSet("ChaptersRead", new HashSet<String>()))).getBytes());
		}

		// A string set is joined with commas after an 'h' prefix. An empty set is stored as "h",
		// which restores as an empty set because the tokenizer yields no tokens.
		BackupFile.appendEntry(file, "ChaptersTagged", ("h" + TextUtils.join(",", sharedPrefs.getStringSet("ChaptersTagged", new HashSet<String>()))).getBytes());
		BackupFile.appendEntry(file, "StartDate", encodeLong(prefs.getLong(0L, "StartDate")));
		BundleFactory.appendBoolean(sharedPrefs, "Accountability", false, file, "Accountability");
		BackupFile.appendEntry(file, "LastUpdated", encodeLong(prefs.getLong(0L,"LastUpdated")));
		endTime = System.currentTimeMillis();
		Log.i("BACKUP_RESTORE_AGENT", "processPrefs took " + (endTime - prefsStartTime) + "ms");
		endTime = System.currentTimeMillis();
		Log.i("BACKUP_RESTORE_AGENT", "doBackup done in " + (endTime - startTime) + "ms");

		// Write the entry count, encrypt the temporary file into the final backup file
		final BackupFile finalizing = this.session;
		final File tempFile = finalizing.backupFile;
		boolean succeeded = false;
		if (!finalizing.finished)
		{
			// ByteBuffer defaults to big-endian, so a count of 5 is written as bytes 0,0,0,5 at
			// the end of the temporary file. Setting finished stops a second finalization from
			// appending the count again.
			final byte[] countBytes = ByteBuffer.allocate(4).putInt(finalizing.entryCount).array();
			FileUtils.writeByteArrayToFile(tempFile, countBytes, true);
			finalizing.finished = true;

			// Read in our unencrypted backup file
			final byte[] buf = FileUtils.readFileToByteArray(tempFile);
			try
			{
				final byte[] encBuf = BibleBackupAgent.crypt(Cipher.ENCRYPT_MODE, buf);
				FileUtils.writeByteArrayToFile(finalizing.finalFile, encBuf, false);
				// Keep only the five newest autobackups
				final RegexFileFilter fileFilter = new RegexFileFilter("^\\d+\\.[a-f0-9]+_autobackup\\.blb$");
				final File[] dirFiles = BibleBackupAgent.backupDir.listFiles((FileFilter) fileFilter);
				if (dirFiles != null && dirFiles.length > 5)
				{
					Arrays.sort(dirFiles);

					for (int j = 0; j < dirFiles.length - 5; ++j)
					{
						FileUtils.forceDelete(dirFiles[j]);
					}
				}
			}
			catch (Exception ex)
			{
				tempFile.delete();
				return succeeded;
			}
			tempFile.delete();
			succeeded = true;
		}
		// Returns false without touching any files when the session was already finished.
		return succeeded;
	}

	/**
	 * Example: encodeLong(42) gives the bytes of "l42". The same one-letter prefix scheme is used
	 * by every encoder below.
	 */
	public static byte[] encodeLong(final long l)
	{
		return ("l" + Long.toString(l)).getBytes();
	}

	public static byte[] encodeInt(final int i)
	{
		return ("i" + Integer.toString(i)).getBytes();
	}

	public static byte[] encodeString(final String s)
	{
		return ("s" + s).getBytes();
	}

	/**
	 * Produces "b1" or "b0". Restore treats only "1" as true.
	 */
	public static byte[] encodeBoolean(boolean b)
	{
		byte boolByte = (byte) (b ? '1' : '0');
		return new byte[]{'b', boolByte};
	}

	public final void doRestore(final String fileName) throws IOException
	{
		this.session = new BackupFile(this, fileName);
		Log.i("BACKUP_RESTORE_AGENT", "doRestore called");

		long startTime = System.currentTimeMillis();
		final HashMap<String, Boolean> restoreFlags = this.restoreFlags;
		// Each flag defaults to false, which means a restore replaces that database unless the
		// user has opted to merge it.
		restoreFlags.put("notes", this.prefs.prefs.getBoolean("BU_RESTORE_NOTES", false));
		restoreFlags.put("favorites", this.prefs.prefs.getBoolean("BU_RESTORE_FAVORITES", false));
		restoreFlags.put("highlights", this.prefs.prefs.getBoolean("BU_RESTORE_HIGHLIGHTS", false));
		restoreFlags.put("history", this.prefs.prefs.getBoolean("BU_RESTORE_HISTORY", false));

		// Removing every listed key first means that keys missing from the backup end up unset,
		// rather than keeping their current values.
		for (String prefKey : prefKeys)
		{
			// Erase preferences before restoring
			this.prefs.remove(prefKey);
		}

		while (true)
		{
			final BackupFile fil = this.session;
			final ByteBuffer data = fil.buffer;

			// The count is decremented on every pass, so at most entryCount entries are read. The
			// loop also stops once fewer than eight bytes remain, since eight are needed for the
			// two length fields.
			if (fil.entryCount-- <= 0 || !data.hasRemaining() || data.remaining() < 8)
			{
				break;
			}
			// Entry format is:
			// 4 bytes of key length (see below)
			// 4 bytes of entry length (see below)
			// key bytes
			// entry content bytes
			// Decode and store the key and entry lengths
			fil.readCursor = data.getInt();
			fil.marker = data.getInt();

			if (!data.hasRemaining())
			{
				// No more data, stop reading
				break;
			}

			// A truncated final entry ends the restore instead of reading past the buffer.
			if (data.remaining() < (fil.readCursor + fil.marker))
			{
				// Insufficient size to read key and value
				break;
			}
			// Read the entire entry into memory
			fil.payload = new byte[fil.readCursor + fil.marker];
			data.get(this.session.payload);
			final String keyStr;
			if (this.session.payload.length >= this.session.readCursor)
			{
				keyStr = new String(Arrays.copyOfRange(this.session.payload, 0, this.session.readCursor));
			}
			else
			{
				keyStr = null;
			}
			byte[] value = null;
			int valueSize = this.session.marker;

			// Legacy database entry. It is written under databases/ and then handed to
			// BibleDatabase for conversion into the v4 location.
			if (databaseNames.contains(keyStr))
			{
				if (this.session.payload.length >= this.session.readCursor + valueSize)
				{
					value = Arrays.copyOfRange(this.session.payload, this.session.readCursor, this.session.readCursor + valueSize);
				}

				if (value != null)
				{
					final String dbPath = filesPath + "/databases/";
					final String dbPathV4 = filesPath + "/databases/v4/";
					final File newDb = new File(dbPath + keyStr + ".blb");
					final File newDbInUse = new File(dbPathV4 + keyStr + ".blb");

					boolean mergeDb = false;
					boolean inUse = false;

					// A merge happens only when a current v4 database exists and the user chose to
					// merge that database.
					if (newDbInUse.exists())
					{
						if (Boolean.TRUE.equals(restoreFlags.get(keyStr)))
						{
							inUse = true;
						}
					}

					final boolean doMerge = inUse;
					// The cached instance is evicted before any files are moved, so no open handle
					// points at a file that is about to be replaced.
					BibleDatabase.evictInstance(keyStr);

					// Sequence: the live v4 file is parked as ".wait", the legacy bytes are
					// written and converted, the converted file now at the v4 path is moved into
					// merges/, and the parked file is moved back before migrateDatabase runs.
					// FileUtils.moveFile throws if the source is missing or the target exists, so
					// a file left over from an earlier ".wait" or ".merge" step aborts the
					// restore.
					if (doMerge)
					{
						mergeDb = true;
						final File tmpDbTarget = new File(dbPathV4 + keyStr + ".wait");
						final File tmpDbPath = new File(filesPath + "/databases/v4/merges/" + keyStr + ".merge");
						FileUtils.moveFile(newDbInUse, tmpDbTarget);
						FileUtils.writeByteArrayToFile(newDb, value, false);
						BibleDatabase.moveLegacyDatabase(BibleBackupAgent.this.activity, keyStr);
						FileUtils.moveFile(newDbInUse, tmpDbPath);
						FileUtils.moveFile(tmpDbTarget, newDbInUse);
						BibleDatabase.migrateDatabase(context, keyStr);
						FileUtils.forceDelete(tmpDbPath);
					}
					else
					{
						FileUtils.writeByteArrayToFile(newDb, value, false);
						BibleDatabase.moveLegacyDatabase(this.activity, keyStr);
					}

					if (mergeDb)
					{
						Log.i("BACKUP_RESTORE_AGENT", "Merged old backup into " + keyStr + ".blb");
					}
					else
					{
						Log.i("BACKUP_RESTORE_AGENT", "Restored old backup to " + keyStr + ".blb");
					}
				}
			}
			else if (databaseNamesV4.contains(keyStr))
			{
				if (this.session.payload.length >= this.session.readCursor + valueSize)
				{
					value = Arrays.copyOfRange(this.session.payload, this.session.readCursor, this.session.readCursor + valueSize);
				}

				if (value != null)
				{
					final String dbPath = filesPath + "/databases/v4/";
					final String cleanKeyStr = keyStr.replace("_v4", "");
					final File newDbInUse = new File(dbPath + cleanKeyStr + ".blb");

					// The merge branch stages the backup as merges/<name>.merge, calls
					// migrateDatabase, then deletes the staged file.
					if (Boolean.TRUE.equals(restoreFlags.get(cleanKeyStr)) && newDbInUse.exists())
					{
						final File tmpDbPath = new File(filesPath + "/databases/v4/merges/" + cleanKeyStr + ".merge");
						FileUtils.writeByteArrayToFile(tmpDbPath, value, false);
						BibleDatabase.migrateDatabase(context, cleanKeyStr);
						FileUtils.forceDelete(tmpDbPath);
						Log.i("BACKUP_RESTORE_AGENT", "Merged backup into " + cleanKeyStr + ".blb");
					}
					else if (newDbInUse.exists())
					{
						final BibleDatabase db = BibleDatabase.getInstance(this.context, cleanKeyStr);

						// The instance is closed under the shared lock before its file is
						// overwritten, the same pattern doBackup uses when reading.
						synchronized (BibleReaderActivity.databaseLock)
						{
							final File newDbFile = new File(db.path);
							db.close();
							FileUtils.writeByteArrayToFile(newDbFile, value, false);
						}

						Log.i("BACKUP_RESTORE_AGENT", "Restored existing " + cleanKeyStr + ".blb");
					}
					else
					{
						FileUtils.writeByteArrayToFile(newDbInUse, value, false);
						Log.i("BACKUP_RESTORE_AGENT", "Restored new " + cleanKeyStr + ".blb");
					}
				}
			}
			else if (prefKeys.contains(keyStr))
			{
				if (this.session.payload.length >= this.session.readCursor + valueSize)
				{
					value = Arrays.copyOfRange(this.session.payload, this.session.readCursor, this.session.readCursor + valueSize);
				}
				if (value != null)
				{
					// Decode the value: first character is the type, the rest the content
					PreferenceStore prefs;
					String id;
					prefs = this.prefs;
					id = keyStr;
					// An empty value would make charAt throw. A malformed number makes the parse
					// calls below throw NumberFormatException, which propagates out of doRestore.
					final String type = new String(value);
					char first = type.charAt(0);
					final String content;
					content = type.substring(1);

					if ("BOOK_MARKS".equals(id))
					{
						id = "FAVOR_ITES";
					}

					// Example: "i110" for FONT_SIZE stores the int 110. Prefix 's', or any
					// unrecognised letter, stores the remaining text as a string, so "sco_llrv"
					// stores "co_llrv".
					switch (first)
					{
						case 'f':
							prefs.putFloat(id, Float.parseFloat(content));
							break;
						case 'i':
							prefs.putInt(Integer.parseInt(content), id);
							break;
						case 'h':
							StringTokenizer tokenizer = new StringTokenizer(content, ",");
							HashSet<String> set = new HashSet<>();
							while (tokenizer.hasMoreTokens())
								set.add(tokenizer.nextToken());

							prefs.putStringSet(id, set);
							break;
						case 'b':
							prefs.putBoolean(id, "1".equals(content));
							break;
						case 'l':
							long time = Long.parseLong(content);
							prefs.putLong(time, id);
							break;
						default:
							prefs.putString(id, content);
							break;
					}

				}

			}
		}

		long endTime = System.currentTimeMillis();
		Log.i("BACKUP_RESTORE_AGENT", "doRestore done in " + (endTime - startTime) + "ms");
	}

	/**
	 * Returns 0 when backups can proceed, 1 when free space is too low, and 2 when the encryption
	 * round-trip fails. A failure to create the directories is ignored here.
	 */
	public final int checkEnvironment()
	{
		// Store IO paths in memory for future use
		filesPath = this.activity.getFilesDir().getPath();
		BibleBackupAgent.backupDir = new File(filesPath + "/backups/");
		BibleBackupAgent.importsDir = new File(filesPath + "/backups/imports/");
		try
		{
			// Create backups dir if it or its parent directories don't exist
			FileUtils.forceMkdir(BibleBackupAgent.backupDir);
			FileUtils.forceMkdir(BibleBackupAgent.importsDir);
		}
		catch (IOException e1)
		{
		}
		long filesDirSize = activity.getFilesDir().getUsableSpace();
		long dbTotalSize = 0;
		// Sums the sizes of the current database files, the same files that doBackup reads.
		for (String dbName : BibleBackupAgent.databaseNames)
		{
			final String dbPath = filesPath + "/databases/v4/";
			final File dbFile = new File(dbPath + dbName + ".blb");
			final int dbLen = (int) dbFile.length();
			dbTotalSize += dbLen;
		}

		// Require room for twice the size of the databases
		if (filesDirSize < dbTotalSize * 2)
		{
			return 1;
		}

		// Encrypts four bytes and decrypts them again. Any exception, an empty result, or a
		// mismatch returns 2.
		try
		{
			// Check that the crypto round-trips
			final byte[] test = new byte[]{'T', 'e', 's', 't'};
			final byte[] enc = BibleBackupAgent.crypt(Cipher.ENCRYPT_MODE, test);

			if (enc == null || enc.length == 0)
			{
				return 2;
			}

			final byte[] dec = BibleBackupAgent.crypt(Cipher.DECRYPT_MODE, enc);

			if (!Arrays.equals(test, dec))
			{
				return 2;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 2;
		}
		return 0;
	}
}
