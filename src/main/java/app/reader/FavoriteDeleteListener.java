/*
 * Handles the choice in a favorite's move or delete dialog. In mode 0 it re-adds the favorite's
 * book id under the category picked by which and then deletes the old row by favoriteId. In any
 * other mode it only deletes the row and, if a BIBLE_VIEW fragment is present, removes the mark
 * there. Both paths finish by dropping the entry from the favorites list by verseNum.
 */
package app.reader;

import android.content.DialogInterface;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.zendalin.blb.BibleView;

public final class FavoriteDeleteListener
implements DialogInterface.OnClickListener
{
	public final FavoritesFragment fragment;
	public final int favoriteId;
	public final CommentaryRowHolder favorite;
	// mode 0 moves the favorite to the chosen category, otherwise it is deleted
	public final int mode;

	public FavoriteDeleteListener(FavoritesFragment fragment, int favoriteId, CommentaryRowHolder favorite, int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.favoriteId = favoriteId;
		this.favorite = favorite;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (mode) {
		case 0: {
			fragment.getClass();
			new FavoritesStore(fragment.appContext);
			String[] ss = new String[1];
			long rowId = this.favoriteId;
			long categoryId = fragment.categoryIds[which];
			CommentaryRowHolder favorite = this.favorite;
			BibleDatabase database = FavoritesStore.database;
			// The new row is written before the old one is removed, so the favorite stays in the
			// database while it moves between categories.
			database.addFavorite(favorite.bookId, categoryId);
			database.ensureOpen();
			SQLiteDatabase db = database.database;
			ss[0] = Long.toString(rowId);
			db.delete("favorites", "_id=?", ss);
			fragment.removeFavorite(favorite.verseNum);
			break;
		}
		default: {
			fragment.getClass();
			new FavoritesStore(fragment.appContext);
			// The lookup returns null when the reader view is not in the fragment manager, which
			// the null check below allows for.
			BibleView view = ((BibleView)fragment.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW"));
			String[] ss = new String[1];
			long rowId = this.favoriteId;
			BibleDatabase database = FavoritesStore.database;
			database.ensureOpen();
			SQLiteDatabase db = database.database;
			ss[0] = Long.toString(rowId);
			db.delete("favorites", "_id=?", ss);
			CommentaryRowHolder favorite = this.favorite;
			if (view != null) {
				view.removeFavorite(favorite.bookId);
			}
			fragment.removeFavorite(favorite.verseNum);
		}
		}
	}
}
