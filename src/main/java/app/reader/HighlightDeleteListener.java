/*
 * Handles the confirm button of a highlight dialog for HighlightCategoriesFragment. Mode 0 removes
 * the highlight through BibleDatabase.deleteHighlight, refreshes the app cache and reopens the
 * verse tap menu. Any other mode deletes only the highlight's h_entries rows and notifies
 * observers of the highlights URI. Both remove the highlight from the BIBLE_VIEW fragment when
 * that fragment exists.
 */
package app.reader;

import android.content.DialogInterface;

import app.binding.AppCacheRefresher;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.ContentProvider;

public final class HighlightDeleteListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final HighlightCategoriesFragment fragment;
	public final BibleDatabase database;
	public final long highlightId;

	public HighlightDeleteListener(HighlightCategoriesFragment highlightCategoriesFragment, BibleDatabase database, long highlightId, int i) {
		this.mode = i;
		this.fragment = highlightCategoriesFragment;
		this.database = database;
		this.highlightId = highlightId;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (this.mode) {
			case 0 : {
				HighlightCategoriesFragment categoriesFragment = this.fragment;
				BibleView bibleView = (BibleView) categoriesFragment.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
				BibleDatabase indexHelper = this.database;
				long id = this.highlightId;
				indexHelper.deleteHighlight(id);
				if (bibleView != null) {
					bibleView.removeHighlight(id);
				}
				new AppCacheRefresher(categoriesFragment.activity, categoriesFragment.context).refresh();
				categoriesFragment.openVerseTapMenu();
				return;
			}
			default : {
				HighlightCategoriesFragment categoriesFragment = this.fragment;
				BibleView bibleView = (BibleView) categoriesFragment.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
				String[] whereArgs = new String[1];
				long id = this.highlightId;
				whereArgs[0] = Long.toString(id);
				BibleDatabase indexHelper = this.database;
				// ensureOpen runs before the raw delete, which goes straight to the database field
				// and matches by highlight_id, e.g. id 42 deletes every h_entries row with
				// highlight_id 42.
				indexHelper.ensureOpen();
				indexHelper.database.delete("h_entries", "highlight_id=?", whereArgs);
				if (bibleView != null) {
					bibleView.removeHighlight(id);
				}
				categoriesFragment.context.getContentResolver().notifyChange(ContentProvider.getHighlightsUri(), null);
				return;
			}
		}
	}
}
