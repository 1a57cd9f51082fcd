/*
 * Tests that a list screen opened from the navigation menu reloads on a content change
 * notification, and that the history screen shows every history row. Databases are closed before
 * and after each test, and the app is stopped afterward, so each test starts with fresh database
 * instances.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 28: change notifications reload the lists (ContentCursorLoader), and DataLoader fills one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNotificationTest {

    @Before
    public void setUp() {
        BibleDatabase.closeAll();
    }

    @After
    public void tearDown() {
        StartHelper.stopApp();
        BibleDatabase.closeAll();
    }

    /** The navigation menu's row with that title, tapped with the menu open. */
    private static void openFromMenu(BibleReaderActivity reader, int titleRes) {
        // Opens the menu and idles, so the menu fragment and its list exist before the search.
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        NavMenuFragment nav = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = nav.getListView();
        // Every entry whose title resource matches is clicked, not only the first.
        for (int i = 0; i < nav.menuItems.size(); i++) {
            if (nav.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) nav.menuItems.get(i)).titleRes == titleRes) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewNotebookReloadsTheNotebooksScreen() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_notes);
        NotebookListFragment notebooks = (NotebookListFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTEBOOKS_VIEW");
        assertNotNull(notebooks);
        // The notebooks load in the background, so the size is read only after the first load has
        // finished.
        StartHelper.idleUntil(() -> !notebooks.notebooks.isEmpty());
        int before = notebooks.notebooks.size();
        // Another screen adds a notebook and tells about it, as the note editor does.
        BibleDatabase.getInstance(reader, "notes").addNotebook("Psalms");
        reader.getContentResolver().notifyChange(ContentProvider.getNoteBooksUri(), null);
        // The notification on the notebooks URI must trigger a reload that picks up the one added
        // notebook.
        StartHelper.idleUntil(() -> notebooks.notebooks.size() == before + 1);
    }

    @Test
    public void theHistoryScreenListsWhatDataLoaderRead() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_history);
        HistoryFragment history = (HistoryFragment) reader.getSupportFragmentManager().findFragmentByTag("HISTORY_VIEW");
        assertNotNull(history);
        // The adapter appears only after the load completes.
        StartHelper.idleUntil(() -> history.adapter != null);
        BibleDatabase db = BibleDatabase.getInstance(reader, "history");
        db.ensureOpen();
        try (android.database.Cursor c = db.database.rawQuery("SELECT count(*) FROM history", null)) {
            c.moveToFirst();
            // The screen must list exactly as many entries as the history table holds.
            assertEquals(c.getInt(0), history.adapter.getCount());
        }
    }
}
