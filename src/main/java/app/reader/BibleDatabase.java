/*
 * Keeps one database file per name under the app's databases/v4 folder and runs the app's reads
 * and writes on it: notes, notebooks, favorites, highlights, history, versions, pericopes and
 * commentary articles. getInstance caches one object per name in instances, and each query method
 * first calls ensureOpen. ensureOpen opens the file under BibleReaderActivity.databaseLock, with
 * or without the key from deriveKey depending on the file header. moveLegacyDatabase and
 * migrateDatabase bring data in from the older databases folder or from a .merge file.
 * migrateDatabase evicts the cached instance when done, so the next getInstance reopens the file.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import net.zetetic.database.DatabaseUtils;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

import app.callbacks.CipherHook;
import app.content.ArticleContent;
import org.apache.commons.io.FileUtils;
import app.parsing.ReferenceParser;

public final class BibleDatabase extends SQLiteOpenHelper {

	/**
	 * Fixed at construction as files/databases/v4/<name>.blb; for the name "notes" that is
	 * .../databases/v4/notes.blb. ensureOpen reads the header from this file and opens it.
	 */
	public final String path;
	/**
	 * Null until ensureOpen runs; close closes it, and the next ensureOpen reopens it because
	 * isOpen() is then false.
	 */
	public SQLiteDatabase database = null;
	/**
	 * Shared by every instance and rewritten on each getInstance call as 2 minus the isBeta
	 * resource; getArticle splices it into its SQL.
	 */
	public static int accessLevel = 2;
	/**
	 * Cache keyed by database name, filled by getInstance and emptied by evictInstance and
	 * closeAll.
	 */
	public static final HashMap<String, BibleDatabase> instances = new HashMap<String, BibleDatabase>();
	
	public BibleDatabase(Context context, String name) {
		// The helper's own open path and version handling are not used; onCreate and onUpgrade are
		// empty, and all access goes through the database field.
		super(context, name, null, 1);
		path = context.getFilesDir().getPath() + "/databases/v4/" + name + ".blb";
		// Opens the file at once, so a missing file ends the process through the IOException
		// branch of ensureOpen.
		ensureOpen();
	}
	
	/*
	 * Merges the data of the ".merge" file of the given database into that database
	 */
	public static void migrateDatabase(Context context, String name) {
		String mergePath = context.getFilesDir().getPath() + "/databases/v4/merges/" + name + ".merge";
		BibleDatabase mainDb = getInstance(context, name);
		SQLiteDatabase mergeDb;
		synchronized(BibleReaderActivity.databaseLock) {
			// The merge file is checked on its own, because it may be plain or keyed independently
			// of the main file.
			mergeDb = SQLiteDatabase.openDatabase(mergePath, isPlainDatabase(mergePath) ? new byte[0] : deriveKey(), null, 0, null);
		}
			
		// Each merge-file notebook is matched by name, and its notes are copied under the main
		// notebook's id. Merge-file ids are used only to find the child rows.
		if ("notes".equals(name)) {
			Cursor notebooks = mergeDb.query("SELECT * from notebooks ORDER BY _id");
			if (notebooks.moveToFirst()) {
				do {
					String notebookName = notebooks.getString(notebooks.getColumnIndexOrThrow("notebook_name"));
					long notebookId = notebooks.getLong(notebooks.getColumnIndexOrThrow("_id"));
					
					// addNotebook returns 0 when the name is already taken, so the existing
					// notebook's id is looked up instead of creating a copy.
					long newNotebookId = mainDb.addNotebook(notebookName);
					if (newNotebookId == 0) {
						newNotebookId = mainDb.getNotebookId(notebookName);
					}
					
					Cursor notes = mergeDb.query("notes", 
							new String[] {"bibleID", "noteTitle", "noteData"}, 
							"notebook_id=?", new String[] {Long.toString(notebookId)}, 
							null, null, "");
					
					if (notes.moveToFirst()) {
						do {
							int bibleID = notes.getInt(notes.getColumnIndexOrThrow("bibleID"));
							String noteTitle = notes.getString(notes.getColumnIndexOrThrow("noteTitle"));
							String noteData = notes.getString(notes.getColumnIndexOrThrow("noteData"));
							
							// A note that is still there is not added again
							Cursor same = mainDb.database.query("notes", new String[] {"_id"},
									"notebook_id=? AND bibleID=? AND noteTitle=? AND noteData=?",
									new String[] {Long.toString(newNotebookId), Integer.toString(bibleID), noteTitle, noteData}, null, null, null);
							if (!same.moveToFirst()) {
								mainDb.addNote(newNotebookId, bibleID, noteTitle, noteData);
							}
							same.close();
							
						} while (notes.moveToNext());
					}
					notes.close();
				} while (notebooks.moveToNext());
			}
			notebooks.close();
			
		} else if ("favorites".equals(name)) {
			// Same pattern as notebooks: addCategory returns 0 for an existing name, and
			// getCategoryId then supplies its id.
			Cursor notebooks = mergeDb.query("SELECT * from categories ORDER BY _id");
			if (notebooks.moveToFirst()) {
				do {
					String categoryName = notebooks.getString(notebooks.getColumnIndexOrThrow("categoryName"));
					long categoryId = notebooks.getLong(notebooks.getColumnIndexOrThrow("_id"));
					
					long newCategoryId = mainDb.addCategory(categoryName);
					if (newCategoryId == 0) {
						newCategoryId = mainDb.getCategoryId(categoryName);
					}
					
					Cursor notes = mergeDb.query("favorites", 
							new String[] {"bibleID"}, 
							"categoryID=?", new String[] {Long.toString(categoryId)}, 
							null, null, "");
					
					if (notes.moveToFirst()) {
						do {
							int bibleID = notes.getInt(notes.getColumnIndexOrThrow("bibleID"));
							// addFavorite skips a verse that is already in the category, so
							// merging the same file twice adds nothing new.
							mainDb.addFavorite(bibleID, newCategoryId);
						} while (notes.moveToNext());
					}
					notes.close();
				} while (notebooks.moveToNext());
			}
			notebooks.close();
		} else if ("history".equals(name)) {
			// History rows are inserted without any duplicate check, so merging the same file
			// twice inserts each row twice. The _id column is not copied, so the main database
			// assigns new ids.
			Cursor history = mergeDb.query("SELECT * from history ORDER BY _id");
			if (history.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					
					contentValues.put("title", history.getString(history.getColumnIndexOrThrow("title")));
					contentValues.put("bibleID", history.getString(history.getColumnIndexOrThrow("bibleID")));
					contentValues.put("timestamp", history.getString(history.getColumnIndexOrThrow("timestamp")));
					contentValues.put("eventType", history.getString(history.getColumnIndexOrThrow("eventType")));
					contentValues.put("link", history.getString(history.getColumnIndexOrThrow("link")));
					contentValues.put("scrollTo", history.getString(history.getColumnIndexOrThrow("scrollTo")));
					
					mainDb.ensureOpen();
					mainDb.database.insert("history", null, contentValues);
					
				} while (history.moveToNext());
			}
			history.close();
			
		} else if ("highlights".equals(name)) {
			Cursor history = mergeDb.query("SELECT * from highlights ORDER BY _id");
			if (history.moveToFirst()) {
				do {
					// Settings for current highlight
					String hName = history.getString(history.getColumnIndexOrThrow("h_name"));
					String hRed = history.getString(history.getColumnIndexOrThrow("h_red"));
					String hGreen = history.getString(history.getColumnIndexOrThrow("h_green"));
					String hBlue = history.getString(history.getColumnIndexOrThrow("h_blue"));
					String hAlpha = history.getString(history.getColumnIndexOrThrow("h_alpha"));
					// highlightID in the merge database
					long highlightId = history.getLong(history.getColumnIndexOrThrow("_id"));
					
					// The colour's id in the main database
					long newHighlightId = 0;
					
					// found by its name, or added when the main database has none of that name
					if (newHighlightId == 0) {
						// Highlight colours are matched by h_name only; an existing colour keeps
						// its own RGBA values, and those from the merge file are used only when a
						// new colour is added.
						mainDb.ensureOpen();
						Cursor c = mainDb.database.query("highlights", new String[] {"_id"},
								"h_name=?", new String[] {hName}, null, null, null);
						if (c.moveToFirst()) {
							newHighlightId = c.getLong(c.getColumnIndexOrThrow("_id"));
						} else {
							newHighlightId = mainDb.addHighlight(hName, hRed, hGreen, hBlue, hAlpha);
						}
						c.close();
					}
					
					// Merge the highlights for the matching highlights
					Cursor verses = mergeDb.query("h_entries", 
							new String[] {"bibleID"}, 
							"highlight_id=?", new String[] {Long.toString(highlightId)}, 
							null, null, "");
					
					if (verses.moveToFirst()) {
						do {
							// Highlight the old verses into the new highlight category
							int bibleID = verses.getInt(verses.getColumnIndexOrThrow("bibleID"));
							// setHighlight replaces any highlight the verse already had in the
							// main database, so the merged colour wins.
							mainDb.setHighlight(bibleID, newHighlightId);
						} while (verses.moveToNext());
					}
					verses.close();
				} while (history.moveToNext());
			}
			history.close();
		}
			
		// The main instance is evicted so that the next getInstance opens a fresh handle on the
		// merged file.
		evictInstance(name);
		mergeDb.close();
	}
	
	/**
	 * Copies the database file from the "databases" folder to the "databases/v4" folder
	 * and opens the copy with the database key.
	 * @param context - The context whose files folder holds the databases.
	 * @param name - The name of the database.
	 */
	public static void moveLegacyDatabase(Context context, String name) {
		File dbFile;
		File newDbFile;
		String dbFilePath;
		String newDbFilePath;
		
		dbFilePath = context.getFilesDir().getPath() + "/databases/" + name + ".blb";
		// The copy goes to the v4 folder, the same path the constructor computes.
		newDbFilePath = context.getFilesDir().getPath() + "/databases/v4/" + name + ".blb";
		
		dbFile = new File(dbFilePath);
		if(dbFile.exists()) {
			newDbFile = new File(newDbFilePath);
			
			try {
				if(newDbFile.exists()) {
					// Any existing v4 file is removed first, so the legacy file replaces it
					// entirely.
					newDbFile.delete();
				}
				FileUtils.copyFile(dbFile, newDbFile);
			} catch (IOException e) {
				// A failed copy ends the process instead of leaving a partial file in use.
				System.exit(0);
			}
		}
		
		// A plain SQLite file is opened by ensureOpen as it is: it has no key to migrate.
		if (!isPlainDatabase(newDbFilePath)) {
		// When neither file exists, isPlainDatabase returns false (opening a missing file throws
		// IOException), so this call creates an empty keyed file through CREATE_IF_NECESSARY.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(newDbFilePath, deriveKey(), null, SQLiteDatabase.CREATE_IF_NECESSARY, new CipherHook(8));
		db.close();
		}
	}

	/** Whether the file starts with the plain SQLite header that ensureOpen checks for. */
	static boolean isPlainDatabase(String path) {
		byte[] header = new byte[15];
		try (FileInputStream fis = new FileInputStream(path)) {
			// SQLite files begin with the 16-byte text "SQLite format 3" plus a terminating zero
			// byte. Comparing the first 15 bytes tells a plain file from an encrypted one, whose
			// header is unreadable.
			return fis.read(header) == 15 && "SQLite format 3".equals(new String(header));
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * Closes each cached instance and then empties the cache; later getInstance calls build new
	 * objects.
	 */
	public static void closeAll() {
		Set<Map.Entry<String, BibleDatabase>> entrySet = instances.entrySet();
		for (Map.Entry<String, BibleDatabase> entry : entrySet) {
			entry.getValue().close();
		}
		instances.clear();
	}
	
	/**
	 * Closes the instance and removes it from the cache only when it is present and not null.
	 */
	public static void evictInstance(String name) {
		if (instances.containsKey(name)) {
			BibleDatabase instance = instances.get(name);
			if (instance != null) {
				instance.close();
				instances.remove(name);
			}
		}
	}
	
	/**
	 * Synchronized so that two threads asking for the same name get one cached object. A key
	 * mapped to null is treated like a missing key.
	 */
	public static synchronized BibleDatabase getInstance(Context context, String name) {
		BibleDatabase s = null;
		if (instances.containsKey(name)) {
			s = instances.get(name);
			if (s == null) {
				s = new BibleDatabase(context, name);
				instances.put(name, s);
			}
		} else {
			s = new BibleDatabase(context, name);
			instances.put(name, s);
		}
		
		int is_beta = Integer.parseInt(context.getString(R.string.isBeta));
		// An isBeta string of "1" gives accessLevel 1, and "0" gives 2. A non-numeric resource
		// makes parseInt throw here.
		accessLevel = 2 - is_beta;
		
		return s;
	}

	/*
	 * Generates the key for the database
	 */
	public static byte[] deriveKey() {
		// 36^5 = 60466176, the modulus that keeps each intermediate value in the range
		// 0..60466175.
		int mult = (int) Math.pow(36, 5);
		StringBuilder sb = new StringBuilder();
		// key material
		char[] data = {};
		int shft = 16;

		// Each of the 1755 positions reads one char of data, runs 16 paired mixKey rounds that
		// feed tmp and intermediate into each other, and appends AdvancedKeywords.fromIndex of the
		// final intermediate.
		for (int ord = 0; ord < 1755; ord++) {
			int tmp = data[ord] % mult;
			int intermediate = 0;
			for (int i = 0; i < shft; i++) {
				intermediate = (mixKey(tmp) + intermediate) % mult;
				tmp = (mixKey(intermediate) + tmp) % mult;
			}
			sb.append(AdvancedKeywords.fromIndex(intermediate));
		}

		// getBytes uses the platform default charset, so the key bytes depend on it for any
		// non-ASCII characters.
		return sb.toString().getBytes();
	}

	/*
	 * This function helps derive the key for the databases
	 */
	public static int mixKey(int s) {
		int mult = (int) Math.pow(36, 5);
		int shft = 16;
		// salt material
		char[] salt = {};
		int pos = 0;
		for (int i = 0; i < 16; i++) {
			// Sums the first 16 salt chars into one offset that is added to every input.
			pos += salt[i];
		}
		// The input arrives already reduced below mult, so this sum stays small and the result is
		// again in 0..60466175.
		s = (s + pos) % mult;
		for (int i = 0; i < shft; i++) {
			// The largest s is 60466175, and 13*60466175 + 1361423303 = 2147483578, just under
			// Integer.MAX_VALUE, so this step never overflows an int.
			s = (13 * s + 1361423303) % mult;
		}
		return s;
	}

	/**
	 * Copies the columns of the note with the largest timestamp into list. With no notes, list is
	 * left unchanged.
	 */
	public void fillLatestNote(ContentValues list) {
		ensureOpen();
		Cursor cr = database.query("notes", 
				new String[] {"_id", "notebook_id", "bibleID", "noteTitle", "noteData","timestamp" }, 
				null, null, null, null, 
				"timestamp desc", "1");
		if (cr.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(cr, list);
		}
		cr.close();
	}

	public Cursor getVersions() {
		// Display-ready columns: char(32, 47, 10) is the text " /" followed by a newline, so
		// underscores and " / " separators become line breaks. isOnline shows as 'Online' or an
		// empty string.
		String[] fields = new String[] {
				"_id",
				"versionShort",
				"replace(versionShort, '_', char(32, 47, 10)) versionShortDisplay",
				"CASE WHEN isOnline THEN 'Online' ELSE '' END isOnline",
				"replace(versionLong, ' / ', char(32, 47, 10)) versionLong",
				"language || ' Language' language",
				"displayOrder",
				"timestamp",
				"installDate",
				"copyrightShort"
		};
		
		ensureOpen();
		// Lists versions that are installed or available online, in their displayOrder.
		return database.query("Versions", fields, "isInstalled = ? OR isOnline = ?", new String[] {"1", "1"}, null, null, "displayOrder");
	}

	public Cursor getNoteById(long note_id) {
		ensureOpen();
		return database.query("notes", 
				new String[] {"_id", "notebook_id", "bookNum", "chapterID", "bibleID", "noteTitle", "noteData","bibleIDList", "timestamp" }, 
				"_id=?", new String[] {Long.toString(note_id)}, null, null, null);
	}

	public String getNotebookName(long id) {
		ensureOpen();
		Cursor notes = database.query("notebooks", 
				new String[] {"notebook_name"}, 
				"_id=?", new String[] {Long.toString(id)}, 
				null, null, null);
		
		// Reads the first row without checking it, so the id is expected to name an existing
		// notebook.
		notes.moveToFirst();
		String name = notes.getString(notes.getColumnIndexOrThrow("notebook_name"));
		notes.close();
		return name;
	}
	
	public boolean isNotebookNameAvailable(String notebook_name) {
		ensureOpen();
		Cursor notes = database.query("notebooks", 
				new String[] {"notebook_name"}, 
				"notebook_name=?", new String[] { notebook_name }, 
				null, null, null);
		// A count of 0 means no notebook has this exact name; addNotebook relies on this test.
		int c = notes.getCount();
		notes.close();
		return c == 0;
	}
	
	public void moveNotesToNotebook(long notebook_id, long new_notebook_id) {
		ensureOpen();
		ContentValues values = new ContentValues();
		values.put("notebook_id", new_notebook_id);
		// The WHERE clause matches the note's _id against the first argument, so exactly one note,
		// whichever has that _id, is moved to new_notebook_id.
		database.update("notes", values, "_id=?", new String[] {Long.toString(notebook_id) });
	}

	public void ensureOpen() {
		Object o;
		// Reopens whenever the handle is missing or was closed by close or evictInstance.
		if(database == null || !database.isOpen()) {
			o = BibleReaderActivity.databaseLock;
			synchronized(o) {
				FileInputStream fis;
				try {
					// o is reused as the header buffer. The monitor already taken on the lock
					// object stays held, because synchronized captured the object before this
					// reassignment.
					o = new byte[15];
					File file = new File(path);
					fis = new FileInputStream(file);
					int length = fis.read((byte[]) o);
					// Plain SQLite files start with this header; encrypted ones do not
					if(length == 15 && "SQLite format 3".equals(new String((byte[]) o))) {
						database = SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.OPEN_READWRITE, null);
					} else {
						// Non-plain files, including a file shorter than 15 bytes, are opened with
						// the derived key.
						byte[] sOut = deriveKey();
						database = SQLiteDatabase.openDatabase(path, sOut, null, SQLiteDatabase.OPEN_READWRITE, null);
					}
				} catch (IOException e) {
					// A missing or unreadable file ends the process.
					System.exit(0);
				}
			}
		}
	}

	public Cursor getPericopes(int chapterID) {
		ensureOpen();
		// Pericope headings for the chapter, ordered by bibleID.
		return database.query("pericope", new String[] { "_id",
				"verse", "Narration" }, "chapterID=?",
				new String[] { Integer.toString(chapterID) }, null, null,
				"bibleID");
	}

	@Override
	public synchronized void close() {
		// Closes the handle opened by ensureOpen, which the helper itself does not track, before
		// the helper closes.
		if (database != null) {
			database.close();
		}  
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int curVersion, 
			int newVersion) {
	}
	
	public final boolean hasRequiredTables() {
		try {
			ensureOpen();
			ensureOpen();
			Cursor bibleTable = database.rawQuery("PRAGMA table_info(bible);", null);
			ensureOpen();
			Cursor footnotesTable = database.rawQuery("PRAGMA table_info(footnotes);", null);
			ensureOpen();
			Cursor awesomeCursor = database.rawQuery("PRAGMA table_info(fts_search);", null);
			boolean result = false;
			if (bibleTable.moveToFirst()) {
				boolean hasBible = bibleTable.getCount() > 0;
				
				bibleTable.close();
				if (awesomeCursor.moveToFirst()) {
					// True only when bible, footnotes and fts_search all have columns. Any
					// exception, such as a failed open, returns false.
					result = (footnotesTable.getCount() > 0) & hasBible;
					
					footnotesTable.close();
					if (awesomeCursor.moveToFirst()) {
						result = result & (awesomeCursor.getCount() > 0);
						awesomeCursor.close();
						return result;
					} else {
						awesomeCursor.close();
						return false;
					}
				}
				footnotesTable.close();
				return false;
			}
			bibleTable.close();
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns 0 when no notebook has this name, the value migrateDatabase also uses for "not
	 * found".
	 */
	public int getNotebookId(String name) {
		ensureOpen();
		Cursor notes = database.query("notebooks", new String[]{"_id"}, "notebook_name=?", new String[] { name }, null, null, null);
		if (notes != null && notes.moveToFirst()) {
			int id = notes.getInt(notes.getColumnIndexOrThrow("_id"));
			notes.close();
			return id;
		}
		else {
			return 0;
		}
	}
	
	
	/**
	 * Runs raw SQL without bind arguments; callers concatenate numeric ids into the string.
	 */
	public void execSql(String string) {
		ensureOpen();
		database.rawExecSQL(string);
	}
	
	public void setHighlight(int bibleID, long hId) {
		ContentValues values = new ContentValues();
		String[] arrStr = new String[] {Integer.toString(bibleID)};
		// A highlight id of 0 clears the verse's highlight instead of storing one.
		if (hId == 0) {
			arrStr = new String[] {Integer.toString(bibleID)};
			ensureOpen();
			database.delete("h_entries", "bibleID=?", arrStr);
			return;
		}
		values.put("highlight_id", hId);
		ensureOpen();
		// A verse holds at most one highlight row. An existing row is updated, and a row is
		// inserted only when the update matched nothing.
		long c = database.update("h_entries", values, "bibleID=?", arrStr);
		if (c == 0) {
			values.put("bibleID", bibleID);
			// The chapter id is bibleID / 1000; for example, 1001005 gives 1001.
			values.put("chapterID", bibleID / 1000);
			c = database.insert("h_entries", null, values);
		}
	}

	public void deleteHighlight(long id) {
		ensureOpen();
		String[] delete = new String[] {Long.toString(id)};
		ensureOpen();
		database.delete("h_entries", "highlight_id=?", delete);
		// Closes the gap in displayOrder: with highlights at orders 1, 2 and 3, deleting the one
		// at 2 moves the one at 3 to 2. This runs before the row is deleted, because the subquery
		// reads that row's displayOrder.
		execSql("UPDATE highlights SET displayOrder=displayOrder-1 WHERE displayOrder>(SELECT displayOrder FROM highlights WHERE _id=" + id + ")");
		database.delete("highlights", "_id=?", new String[] { Long.toString(id) });
	}

	public void updateVersionOrder(String id, String[] els, String to, int i) {
		ensureOpen();
		// Shifts every version whose displayOrder lies in els[0]..els[1] by i, then puts the moved
		// version at to. Moving order 5 to 2 with els {2, 4} and i 1 gives 3..5 to the others and
		// 2 to the moved one.
		database.execSQL("UPDATE Versions SET displayOrder=displayOrder+" + i + " WHERE displayOrder>=? AND displayOrder<=?", new Object[] { els[0], els[1] });
		database.execSQL("UPDATE Versions SET displayOrder=? WHERE _id=?", new Object[] { to, id });
	}

	public void saveVersion(int id, ContentValues values) {
		String[] strID = new String[] {Integer.toString(id)};
		ensureOpen();
		// Upserts by versionID. A new version is appended after the current highest displayOrder.
		long l = database.update("Versions", values, "versionID=?", strID);
		if (l == 0) {
			values.put("versionID", id);
			database.insert("Versions", null, values);
			execSql("UPDATE Versions SET displayOrder=(SELECT max(displayOrder)+1 FROM Versions) WHERE versionID=" + id);
		}
	}
	
	public void updateHighlight(long id, String name, String r, String g, String b, String a) {
		ContentValues values = new ContentValues();
		String[] arr = new String[] { Long.toString(id) };
		values.put("h_name", name);
		values.put("h_red", r);
		values.put("h_green", g);
		values.put("h_blue", b);
		values.put("h_alpha", a);
		ensureOpen();
		database.update("highlights", values, "_id=?", arr);
	}
	
	/**
	 * Rebuilds every column, including bibleIDList and timestamp, and returns the number of rows
	 * updated (0 when note_id does not exist).
	 */
	public int updateNote(long note_id, long notebook_id, int bibleID, String title, String note) {
		ensureOpen();
		ContentValues values = new ContentValues();
		VerseLocation loc = new VerseLocation(bibleID);
		ArrayList<Integer> arr = new ArrayList<Integer>();
		try {
			// Collects the verse ids referenced in the note text. A parse failure is ignored and
			// keeps whatever ids were collected before it.
			ReferenceParser.collectReferenceIds(note, arr, null, 0, 0);
			Collections.sort(arr);
		} catch (Exception e) {}
		// Stored as a sorted list string such as "[1001001, 1001002]", or "[]" when none are
		// found.
		String note_id_array = arr.toString();
		values.put("notebook_id", notebook_id);
		values.put("bibleID", bibleID);
		values.put("chapterID", loc.chapter);
		values.put("bookNum", loc.bookIndex);
		values.put("noteTitle", title);
		values.put("noteData", note);
		values.put("bibleIDList", note_id_array);
		values.put("timestamp", System.currentTimeMillis());
		return database.update("notes", values, "_id=?", new String[] { Long.toString(note_id) });
	}
	
	/**
	 * Same column set as updateNote; returns the id of the inserted row.
	 */
	public long addNote(long notebook_id, int bibleID, String title, String note) {
		ensureOpen();
		ContentValues values = new ContentValues();
		VerseLocation loc = new VerseLocation(bibleID);
		ArrayList<Integer> arr = new ArrayList<Integer>();
		try {
			ReferenceParser.collectReferenceIds(note, arr, null, 0, 0);
			Collections.sort(arr);
		} catch (Exception e) {}
		String note_id_array = arr.toString();
		values.put("notebook_id", notebook_id);
		values.put("bibleID", bibleID);
		values.put("chapterID", loc.chapter);
		values.put("bookNum", loc.bookIndex);
		values.put("noteTitle", title);
		values.put("noteData", note);
		values.put("bibleIDList", note_id_array);
		values.put("timestamp", System.currentTimeMillis());
		return database.insert("notes", null, values);
	}
	public void markNotificationSeen(int id) {
		ContentValues values = new ContentValues();
		values.put("seen", 1);
		ensureOpen();
		// Marks the notification whose notificationId matches id as seen.
		database.update("notifications", values, "notificationId=?", new String[] { Long.toString(id) });
	}
	
	public void saveTextContent(int contentID, ContentValues values) {
		ensureOpen();
		String bibleIDList = values.getAsString("bibleIDList");
		// Mutates the caller's values: bibleIDList is moved out to the search table, and needed is
		// set to 0.
		values.remove("bibleIDList");
		values.put("needed", 0);
		// Upserts by contentID: update first, insert when no row matched.
		if (database.update("textContent", values, "contentID=?", new String[] { Integer.toString(contentID) }) == 0) {
			database.insert("textContent", null, values);
		}
		ensureOpen();
		// The verse list goes to the search table
		ContentValues searchValues = new ContentValues();
		searchValues.put("bibleIDList", bibleIDList);
		searchValues.put("contentID", contentID);
		// The verse list is kept in text_comms_search, one row per contentID, using the same
		// update-then-insert pattern.
		if (database.update("text_comms_search", searchValues, "contentID=?", new String[] { Integer.toString(contentID) }) == 0) {
			database.insert("text_comms_search", null, searchValues);
		}
	}
	
	public long addNotebook(String name) {
		ensureOpen();
		// Returns 0, adding nothing, when the name is taken.
		if (isNotebookNameAvailable(name)) {
			ContentValues values = new ContentValues();
			values.put("notebook_name", name);
			values.put("displayOrder", 0);
			long id = database.insert("notebooks", null, values);
			// The new row is inserted at 0 and then every row is incremented, so the new notebook
			// becomes 1 and the rest move down one place.
			execSql("UPDATE notebooks SET displayOrder=displayOrder+1");
			return id;
		}
		return 0;
	}
	
	public void copyNotesToNotebook(long notebook_id, long new_notebook_id) {
		// getNoteById matches _id, so the single note with that _id is copied under
		// new_notebook_id. Removing _id lets the insert assign a new one.
		Cursor notes = getNoteById(notebook_id);
		
		if (notes.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(notes, values);
				values.put("notebook_id", new_notebook_id);
				values.remove("_id");
				database.insert("notes", null, values);
			} while (notes.moveToNext());
		}
		notes.close();
	}
	
	public long addCategory(String name) {
		ensureOpen();
		// Same 0 convention and put-first ordering as addNotebook.
		if (getCategoryId(name) == 0) {
			ContentValues values = new ContentValues();
			values.put("categoryName", name);
			values.put("displayOrder", 0);
			long id = database.insert("categories", null, values);
			execSql("UPDATE categories SET displayOrder=displayOrder+1");
			return id;
		}
		return 0;
	}

	public long getCategoryId(String name) {
		ensureOpen();
		Cursor categories = database.query("categories",
				new String[]{"_id"},
				"categoryName=?",
				new String[] { name },
				null, null, null);
		// Stays 0 when no category has this name.
		long id = 0;
		if (categories.moveToFirst()) {
			id = categories.getLong(categories.getColumnIndexOrThrow("_id"));
		}
		categories.close();
		return id;
	}

	public long addFavorite(int id, long cat) {
		ensureOpen();
		// Skips a verse already in this category and returns 0; the same verse may still be in
		// other categories.
		Cursor f = database.query("favorites", new String[] {"categoryID"}, "categoryID=? AND bibleID=?", new String[] {Long.toString(cat), Integer.toString(id)}, null, null, null);
		int count = f.getCount();
		f.close();
		if (count == 0) {
			ContentValues values = new ContentValues();
			VerseLocation loc = new VerseLocation(id);
			values.put("categoryID", cat);
			values.put("bibleID", id);
			values.put("chapterID", loc.chapter);
			values.put("bookNum", loc.bookIndex);
			return database.insert("favorites", null, values);
		}
		return 0;
	}
	
	public long addHighlight(String name, String r, String g, String b, String a) {
		ContentValues values = new ContentValues();
		values.put("h_name", name);
		values.put("h_red", r);
		values.put("h_green", g);
		values.put("h_blue", b);
		values.put("h_alpha", a);
		// New colours start at displayOrder 0 without shifting the others, unlike notebooks and
		// categories.
		values.put("displayOrder", 0);
		ensureOpen();
		return database.insert("highlights", null, values);
	}

	public Cursor getFavorites(long bookID) {
		ensureOpen();
		// Favorites of one category, ordered by bibleID.
		return database.query("favorites", 
				new String[] {"_id", "bibleID" }, 
				"categoryID=?",
				new String[] {Long.toString(bookID)},
				null, null, "bibleID");
	}

	public Cursor getFavoritesForChapter(int chapterID) {
		ensureOpen();
		// All favorites in a chapter across categories; categoryID tells which one each belongs
		// to.
		return database.query("favorites", 
				new String[] {"_id", "bibleID", "categoryID"}, 
				"chapterID=?",
				new String[] { Integer.toString(chapterID) },
				null, null, "bibleID");
	}

	public Cursor getNotesForNotebook(long id) {
		ensureOpen();
		// Notes of one notebook, ordered by title.
		return database.query("notes", 
				new String[] { "_id", "notebook_id", "bookNum", "chapterID", "bibleID", "noteTitle", "noteData","bibleIDList","timestamp" }, 
				"notebook_id=?", new String[] {Long.toString(id)}, 
				null, null, "noteTitle");
	}

	public Cursor getBiblesByIds(ArrayList<?> verses) {
		String query = 
				"SELECT " + 
					" [bible].[_id], [bible].[bibleID], [shortName], [chapter], [chapterID], [verse], [Narration]" + 
				" FROM [bible]" +
				" JOIN [mt] ON [bible].[BibleID] = [mt].[bibleID]" +
				" ORDER BY [MT].[_id]";
		ensureOpen();
		// mt is rebuilt as a real table on each call. Its AUTOINCREMENT _id records the input
		// order, which the final ORDER BY reproduces.
		database.execSQL("DROP TABLE IF EXISTS [mt]");
		database.execSQL("CREATE TABLE [mt] (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, bibleID INTEGER NOT NULL)");
		// The inserts run in one transaction so the loop commits once.
		database.beginTransaction();
		for (Object verse : verses) {
			database.execSQL("INSERT INTO mt(bibleID) VALUES (?)", new Object[] { verse });
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// The inner join drops ids with no bible row, and a duplicated id yields its rows again.
		return database.rawQuery(query, null);
	}

	public Cursor getVerses(int chapterID) {
		String[] fields = new String[] {
				"_id",
				"bibleID",
				"verse",
				"Narration"
		};
		String[] selectionArgs = new String[] { Integer.toString(chapterID) };
		ensureOpen();
		// Matches the bibleID column against the argument, ordered by bibleID.
		return database.query("bible", fields, "bibleID=?", selectionArgs, null, null, "bibleID");
	}
	
	public ArticleContent getArticle(String articleID) {
		ensureOpen();
		// Match on sectionFilename is case-insensitive. Only authors with status bit 1 set are
		// included, and accessLevel 1 also admits inactive groups and displayStatus 1. For
		// example, accessLevel 2 requires an active group and displayStatus >= 2.
		String query =
				"SELECT" +
				"\t[TC].[contentID], [TC].[sectionID], [TC].[commID], [TC].[title], [TC].[subTitle1], [TC].[subTitle2], [TC].[subTitle3]," + 
				"\t\t[TC].[articleContent], [TC].[navigationType], [TC].[sectionFileName], [TC].[lastModified]" +
				" FROM" +
				"\t[textContent] TC" +
				" JOIN" +
				"\t\t\t[commGroups] CG ON" +
				"\t\t\t\t[TC].[commID] = [CG].[commID]" +
				" JOIN" +
				"\t\t\t[commAuthors] CA ON" +
				"\t\t\t\t[CA].[authorID] = [TC].[authorID]" +
				" WHERE" +
				"\t[TC].[sectionFilename] = ? " +
				" COLLATE NOCASE" +
				"\t\tAND [CA].[authorStatusID] & 1 = 1" +
				"\t\tAND ([CG].[active] = 1 OR " + accessLevel + " = 1)" +
				"\t\tAND [TC].[displayStatus] >= " + accessLevel + "";
		Cursor commentary = database.rawQuery(query, new String[] { articleID });
		
		ArticleContent article = null;
		
		// Only the first matching row is read; null text columns become empty and are trimmed.
		if (commentary.moveToFirst()) {
			String title = commentary.getString(commentary.getColumnIndexOrThrow("title"));
			if (title == null) {
				title = "";
			}
			title = title.trim();
			
			String subTitle1 = commentary.getString(commentary.getColumnIndexOrThrow("subTitle1"));
			if (subTitle1 == null) {
				subTitle1 = "";
			}
			subTitle1 = subTitle1.trim();
			
			String subTitle2 = commentary.getString(commentary.getColumnIndexOrThrow("subTitle2"));
			if (subTitle2 == null) {
				subTitle2 = "";
			}
			subTitle2 = subTitle2.trim();
			
			String subTitle3 = commentary.getString(commentary.getColumnIndexOrThrow("subTitle3"));
			if (subTitle3 == null) {
				subTitle3 = "";
			}
			subTitle3 = subTitle3.trim();
			
			String sectionFileName = commentary.getString(commentary.getColumnIndexOrThrow("sectionFileName"));
			
			String articleContent = commentary.getString(commentary.getColumnIndexOrThrow("articleContent"));
			if (articleContent == null) {
				articleContent = "";
			}
			articleContent = articleContent.trim();
			
			int navigationType			= commentary.getInt(commentary.getColumnIndexOrThrow("navigationType"));
			int contentID				= commentary.getInt(commentary.getColumnIndexOrThrow("contentID"));
			int sectionID				= commentary.getInt(commentary.getColumnIndexOrThrow("sectionID"));	
			int commID					= commentary.getInt(commentary.getColumnIndexOrThrow("commID"));
			long lastModified			= commentary.getLong(commentary.getColumnIndexOrThrow("lastModified"));
			
			article = new ArticleContent(title, subTitle1, subTitle2, subTitle3,
					sectionFileName, articleContent, navigationType, contentID, sectionID, commID);
		}
		commentary.close();

		// Null when no article passes the filters.
		return article;
	}

	/**
	 * Stores the paragraph markers that paragraphBit.cfm returned for this version: a JSON array of
	 * the verse ids that begin a paragraph, kept in the version's paragraphs table.
	 */
	public void applyParagraphBits(String reply) {
		ensureOpen();
		try {
			// A malformed reply throws before the transaction starts and is swallowed, so the
			// table is left as it was.
			JSONArray ids = new JSONArray(reply);
			database.beginTransaction();
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS paragraphs (bibleID INTEGER PRIMARY KEY)");
				// The old markers are cleared so the table holds exactly this reply's ids. INSERT
				// OR IGNORE drops repeated ids.
				database.execSQL("DELETE FROM paragraphs");
				for (int i = 0; i < ids.length(); i++) {
					database.execSQL("INSERT OR IGNORE INTO paragraphs(bibleID) VALUES (?)", new Object[] { ids.getInt(i) });
				}
				database.setTransactionSuccessful();
			} finally {
				// If getInt throws part way, the transaction ends without being marked successful
				// and is rolled back, so no partial set is kept.
				database.endTransaction();
			}
		} catch (JSONException ignored) {
		}
	}
}
