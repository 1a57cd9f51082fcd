package app.work;

import android.content.ContentValues;

import app.reader.BibleDatabase;
import app.reader.HistoryManager;
import app.reader.VerseLocation;
import org.zendalin.blb.BibleView;

/**
 * Keeps the verse that the page scrolled to as the reading position: in the preferences and in
 * the history row of the chapter shown. Run off the UI thread.
 */
public final class ScrollUpdateTask implements Runnable {
    public final int verseId;
    public final int kind;
    public final BibleView view;

    public ScrollUpdateTask(int verseId, int kind, BibleView view) {
        this.verseId = verseId;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        VerseLocation location = new VerseLocation(verseId);
        if (location.invalid) {
            return;
        }
        view.prefsStore.putInt(location.chapter, "BIBLE_CHAPTERID");
        view.prefsStore.putInt(location.verseInChapter, "BIBLE_VERSE");
        ContentValues last = HistoryManager.lastHistoryEntry;
        if (last != null && ("bible://blb.org/" + location.chapter).equals(last.getAsString("link"))) {
            last.put("scrollTo", verseId);
            ContentValues values = new ContentValues();
            values.put("scrollTo", verseId);
            BibleDatabase historyDb = HistoryManager.historyDb;
            historyDb.ensureOpen();
            historyDb.database.update("history", values, "_id=?", new String[]{last.getAsString("_id")});
        }
    }
}
