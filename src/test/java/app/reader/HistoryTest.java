/*
 * Drives the reader's history screen under Robolectric: reading chapters writes rows to the
 * history database, and the screen opened from the navigation menu lists them, reopens them,
 * deletes one and clears all. Each test starts the app fresh after newProcess closes cached
 * databases and resets HistoryManager.lastHistoryEntry, and stopApp ends the app afterwards. count
 * checks what was actually stored by querying the history table, while openHistory and row reach
 * the list through its adapter the way a tap would. Click positions given to the ListView are one
 * higher than adapter positions because the list's row 0 is a header.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 13: the history screen, from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void newProcess() {
        // Closes database instances cached by an earlier test so this test opens its own files
        // again.
        BibleDatabase.closeAll();
        // A static field outlives a test in the same JVM, so it is cleared to keep an earlier
        // test's last entry from carrying over.
        HistoryManager.lastHistoryEntry = null;
    }

    @After
    public void stopApp() {
        StartHelper.stopApp();
    }

    /**
     * The where text is pasted into the SQL, so callers pass literal conditions such as
     * title='John 3', or 1 to count every row.
     */
    static int count(BibleReaderActivity reader, String where) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "history");
        // The shared instance may have been closed by closeAll, so it is reopened before its
        // database field is used.
        db.ensureOpen();
        Cursor c = db.database.rawQuery("SELECT count(*) FROM history WHERE " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static HistoryFragment openHistory(BibleReaderActivity reader) {
        // Taps the My History row through HighlightsTest's menu helper and fetches the fragment by
        // its HISTORY_VIEW tag.
        HistoryFragment history = (HistoryFragment) HighlightsTest.openFromMenu(reader, R.string.my_history, "HISTORY_VIEW");
        // The adapter is set only after the entries load, so the wait keeps callers from reading a
        // null adapter.
        StartHelper.idleUntil(() -> history.adapter != null);
        return history;
    }

    /** The list's row at adapter position, tapped or long-pressed through the list (row 0 is the header). */
    static View row(HistoryFragment history, int position) {
        ListView list = history.listView;
        // Adds one for the header, so position 0 yields the first entry; the adapter builds a
        // fresh view for that position.
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void readingAddsEntriesThatReopenDeleteAndClear() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // Starting the app records John 3 once.
        StartHelper.idleUntil(() -> count(reader, "title='John 3'") == 1);
        bible.goToReference(1001, 0);
        // Navigating saves a second entry, which the list shows first as the newest.
        StartHelper.idleUntil(() -> count(reader, "title='Genesis 1'") == 1);

        HistoryFragment history = openHistory(reader);
        // Two entries: Genesis 1 at adapter position 0 and John 3 at position 1.
        assertEquals(2, history.adapter.getCount());
        assertEquals("Genesis 1", ((android.widget.TextView) row(history, 0).findViewById(android.R.id.text1)).getText().toString());

        // reopen John 3: the reader goes back to it
        history.listView.performItemClick(row(history, 1), 2, 0);
        // Runs the posted navigation before the saved chapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, new app.prefs.PreferenceStore(reader).getInt("BIBLE_CHAPTERID", 0));
        // Reopening adds a new John 3 row instead of moving the old one, so its count becomes two.
        StartHelper.idleUntil(() -> count(reader, "title='John 3'") == 2);

        // delete Genesis 1 (now the second newest)
        HistoryFragment again = openHistory(reader);
        // Three entries now: the new John 3, Genesis 1, then the old John 3.
        assertEquals(3, again.adapter.getCount());
        // List position 2 is adapter position 1, Genesis 1; the long press asks for confirmation,
        // which the next line gives.
        again.listView.getOnItemLongClickListener().onItemLongClick(again.listView, row(again, 1), 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(reader, "title='Genesis 1'"));
        assertEquals(2, again.adapter.getCount());

        // the newest entry cannot be deleted
        again.listView.getOnItemLongClickListener().onItemLongClick(again.listView, row(again, 0), 1, 0);
        // Both remaining rows are still stored after the long press on the newest row.
        assertEquals(2, count(reader, "1"));

        // clear all: only the current place stays
        again.getView().findViewById(R.id.history_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the current John 3 row remains in the table, yet the adapter reports no rows.
        assertEquals(1, count(reader, "1"));
        assertEquals(1, count(reader, "title='John 3'"));
        assertEquals(0, again.adapter.getCount());
    }

    @Test
    public void aResourceEntryReopensTheResourcesScreenAtItsVerse() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        StartHelper.idleUntil(() -> count(reader, "title='John 3'") == 1);
        // the entry the resources screen saves when it shows John 3:16's cross references
        android.content.ContentValues values = new android.content.ContentValues();
        // These values match what the resources screen stores; the tap below depends on the link
        // and eventType to reopen that screen.
        values.put("title", "TSK for John 3:16");
        values.put("bibleID", 1000016);
        values.put("timestamp", System.currentTimeMillis());
        values.put("eventType", 5);
        values.put("link", "TSK://reader.example/1000016");
        values.put("scrollTo", 0);
        // Saved with the current time, so it becomes the newest entry at adapter position 0.
        HistoryManager.saveHistory(values);

        HistoryFragment history = openHistory(reader);
        // List position 1 is adapter position 0 once the header is skipped.
        history.listView.performItemClick(row(history, 0), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        org.zendalin.blb.VerseTapViewFragment resources = (org.zendalin.blb.VerseTapViewFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_VIEW");
        // The reopened screen carries the entry's bibleID, and indexing resourceTypes with
        // resourceType shows that the TSK resource is selected.
        assertEquals(1000016, resources.bibleId);
        assertEquals("TSK", resources.resourceTypes[resources.resourceType]);
    }
}
