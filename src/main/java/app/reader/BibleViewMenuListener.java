/*
 * Handles a verse's popup menu: item id 1 makes the BibleView jump to verseId, and id 2 stores
 * holder's verse under the BOOK_MARK key.
 */
package app.reader;

import android.view.MenuItem;
import android.widget.PopupMenu;

import org.zendalin.blb.BibleView;

public final class BibleViewMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final BibleView bibleView;
	public final long verseId;
	public final VerseLocation holder;

	public BibleViewMenuListener(BibleView view, long verseId, VerseLocation location) {
		this.bibleView = view;
		this.verseId = verseId;
		this.holder = location;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		BibleView view = bibleView;
		view.getClass();
		switch (item.getItemId()) {
			case 1:
				// verseId is narrowed to int here.
				view.goToVerseId((int) verseId);
				break;
			case 2:
				view.prefsStore.putLong(holder.verse, "BOOK_MARK");
				break;
		}
		// Returns true for every item id, so the click is consumed even when it matches neither
		// case.
		return true;
	}
}
