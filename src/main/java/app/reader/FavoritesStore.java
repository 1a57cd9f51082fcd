/*
 * Reads and writes the favorites table through one static BibleDatabase. The constructor sets that
 * database, so an instance must be created before either static method is called. drainCategory
 * returns a category's bible ids and then deletes its rows.
 */
package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class FavoritesStore {
	public static BibleDatabase database;

	static {
		Uri.parse("sqlite://app.example/favoritesByCat");
	}

	public FavoritesStore(Context context) {
        database = BibleDatabase.getInstance(context.getApplicationContext(), "favorites");
	}

	public static void addBiblesToCategory(long categoryId, ArrayList bibles) {
        for( Object bibleId:bibles )
        {
            // Each element is unboxed as an Integer; any other type throws ClassCastException.
            database.addFavorite( (int)bibleId, categoryId );
        }
	}

	public static ArrayList drainCategory(long categoryId) {
		BibleDatabase database = FavoritesStore.database;
		ArrayList ids = new ArrayList();
		database.ensureOpen();

		Cursor cursor = database.getFavorites(categoryId);
		if (cursor.moveToFirst()) {
			do {
				ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("bibleID")));
			} while (cursor.moveToNext());
		}

		cursor.close();
		// The rows are deleted only after the cursor is read and closed, so the returned ids are
		// the ones just removed.
		database.database.delete("favorites", "categoryID=?", new String[]{Long.toString(categoryId)});
		return ids;
	}
}
