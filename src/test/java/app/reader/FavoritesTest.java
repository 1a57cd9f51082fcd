/*
 * Drives the reader's favourites screens under Robolectric as a user would: the navigation menu
 * opens the category list, a tapped category opens its verse list, and popup menus, pickers and
 * confirm dialogs, through helpers shared from NotesTest, change them. Each test starts the app,
 * acts on views, then checks both the rows shown and the "favorites" database, whose query results
 * are compared as strings such as "Promises,1;Favorites,2;". freshProcess closes database handles
 * before each test and stopApp ends the app after it. The categories and verses helpers block
 * until the fragment's data reaches an expected count, so later row lookups see loaded data rather
 * than an empty list.
 */
package app.reader;

import static app.reader.NotesTest.answer;
import static app.reader.NotesTest.confirm;
import static app.reader.NotesTest.idle;
import static app.reader.NotesTest.openFromMenu;
import static app.reader.NotesTest.pickItem;
import static app.reader.NotesTest.popupItem;
import static app.reader.NotesTest.row;
import static app.reader.NotesTest.rowText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.PagePopupsTest;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 11: favourite categories and their verses, reached through the navigation menu of the reader. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void freshProcess() {
        // Each test's app must open its databases afresh, so handles cached by an earlier test are
        // closed first.
        BibleDatabase.closeAll();
    }

    @After
    public void stopApp() {
        StartHelper.stopApp();
    }

    /**
     * Runs sql against the "favorites" database with no selection arguments, so any value in sql
     * must be written into it literally.
     */
    static String query(BibleReaderActivity reader, String sql) {
        return NotesTest.query(reader, "favorites", sql, null);
    }

    /**
     * The fragment is looked up once by tag, so it must already be added; the wait then polls its
     * in-memory category list until it holds exactly count entries.
     */
    static FavoritesCategoriesFragment categories(BibleReaderActivity reader, int count) {
        FavoritesCategoriesFragment f = (FavoritesCategoriesFragment) reader.getSupportFragmentManager().findFragmentByTag("FAVORITES_CATEGORY_VIEW");
        StartHelper.idleUntil(() -> f.categories.size() == count);
        return f;
    }

    /**
     * Category rows live in the DragListView's inner RecyclerView, which is what row() lays out
     * and searches.
     */
    static RecyclerView rows(FavoritesCategoriesFragment f) {
        return ((DragListView) f.getView().findViewById(R.id.favorites_cat_list_main)).getRecyclerView();
    }

    /**
     * Waits for three things at once: an adapter exists, the list view uses that same adapter, and
     * it reports count rows; count 0 is accepted, which is how an empty category is checked.
     */
    static FavoritesFragment verses(BibleReaderActivity reader, int count) {
        FavoritesFragment f = (FavoritesFragment) reader.getSupportFragmentManager().findFragmentByTag("FAVORITES_VIEW");
        StartHelper.idleUntil(() -> f.adapter != null && f.listView.getAdapter() == f.adapter && f.adapter.getCount() == count);
        return f;
    }

    /**
     * Builds a new row view from the adapter rather than reading a laid-out child, so each call
     * reflects the adapter's current data and settings such as fill-in.
     */
    static View verseRow(FavoritesFragment f, int position) {
        return f.adapter.getView(position, null, f.listView);
    }

    @Test
    public void categoriesAreAddedRenamedReorderedOpenedAndRemovedFromTheMenu() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_favorites);
        // A fresh install holds one category, Favorites, so the first wait is for 1.
        FavoritesCategoriesFragment list = categories(reader, 1);
        list.getView().findViewById(R.id.addCategory).performClick();
        answer("Promises");
        categories(reader, 2);
        // The new category takes displayOrder 1 and Favorites shifts from 1 to 2, so a category
        // added here goes to the top.
        assertEquals("Promises,1;Favorites,2;", query(reader, "SELECT categoryName, displayOrder FROM categories ORDER BY displayOrder"));
        assertEquals("Promises", rowText(row(rows(list), 0), R.id.categoryTitle));
        // "(0)" is the verse count shown for the new, empty category.
        assertEquals("(0)", rowText(row(rows(list), 0), R.id.cCount));

        row(rows(list), 0).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.rename_fav_cat);
        answer("Hope");
        // The title changes only after the rename is stored, so the row is polled instead of read
        // once.
        StartHelper.idleUntil(() -> "Hope".equals(rowText(row(rows(list), 0), R.id.categoryTitle)));

        // The library moves the row in the adapter's list while it is dragged, then reports the drop.
        DragListView.DragListListener drag = ReflectionHelpers.getField(list.getView().findViewById(R.id.favorites_cat_list_main), "mDragListListener");
        list.adapter.changeItemPosition(0, 1);
        // The drop from position 0 to 1 makes the listener store the adapter's new order:
        // Favorites becomes 1 and Hope 2, as the query below checks.
        drag.onItemDragEnded(0, 1);
        idle();
        assertEquals("Favorites,1;Hope,2;", query(reader, "SELECT categoryName, displayOrder FROM categories ORDER BY displayOrder"));
        StartHelper.idleUntil(() -> "Hope".equals(rowText(row(rows(list), 1), R.id.categoryTitle)));

        // Hope, now second and still empty, opens its verse list.
        row(rows(list), 1).performClick();
        idle();
        verses(reader, 0);
        // An empty category shows the emptyList view instead of rows.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.emptyList).getVisibility());
        // Back returns to the category list, whose rows are used again below.
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // A long press asks to delete the category; after confirm only Favorites is left,
        // renumbered to order 1.
        row(rows(list), 1).performLongClick();
        confirm();
        categories(reader, 1);
        assertEquals("Favorites,1;", query(reader, "SELECT categoryName, displayOrder FROM categories ORDER BY displayOrder"));
    }

    @Test
    public void aCategorysVersesShowWithTheirTextAndAreCopiedMovedRemovedAndOpened() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_favorites);
        FavoritesCategoriesFragment list = categories(reader, 1);
        list.getView().findViewById(R.id.addCategory).performClick();
        answer("Promises");
        categories(reader, 2);
        // Files three consecutive verse IDs straight into category 1, Favorites, bypassing the UI;
        // notifyFavoritesChanged makes the list reload so its count can show "(3)".
        for (int verse = 1000016; verse <= 1000018; verse++) BibleDatabase.getInstance(reader, "favorites").addFavorite(verse, 1);
        list.notifyFavoritesChanged();
        // Row 1 is Favorites because Promises took the top place.
        StartHelper.idleUntil(() -> "(3)".equals(rowText(row(rows(list), 1), R.id.cCount)));
        row(rows(list), 1).performClick();
        idle();
        FavoritesFragment verses = verses(reader, 3);
        View first = verseRow(verses, 0);
        // The reference carries the version label, here KJV when no version is set.
        assertEquals("John 3:16 (KJV)", rowText(first, R.id.script_ref));
        assertTrue(rowText(first, R.id.script_text).startsWith("For God so loved the world"));

        // The fill-in switch hides the text and is kept for the next time.
        SwitchMaterial fillIn = verses.getView().findViewById(R.id.highlights_header_switch);
        fillIn.performClick();
        // true is the default read, so the assertion fails unless the switch has actually stored
        // false under "SCRIPTURE_FILLIN".
        assertFalse(new app.prefs.PreferenceStore(reader).prefs.getBoolean("SCRIPTURE_FILLIN", true));
        first = verseRow(verses, 0);
        // With fill-in off the row shows the reference alone, without the version label.
        assertEquals(View.VISIBLE, first.findViewById(R.id.script_ref_only).getVisibility());
        assertEquals("John 3:16", rowText(first, R.id.script_ref_only));
        // Fill-in is turned back on so later rows carry their text again.
        fillIn.performClick();

        verseRow(verses, 0).findViewById(R.id.content_more).performClick();
        popupItem(R.id.copy_favorite);
        // The picker's first entry is Promises, category 2, so 1000016 ends in both categories; a
        // copy leaves the source, so the list still counts 3.
        pickItem(0);
        assertEquals("1,1000016;1,1000017;1,1000018;2,1000016;", query(reader, "SELECT categoryID, bibleID FROM favorites ORDER BY 1, 2"));
        assertEquals(3, verses.adapter.getCount());

        verseRow(verses, 1).findViewById(R.id.content_more).performClick();
        popupItem(R.id.move_favorite);
        // Moving the second row, 1000017, to Promises takes it out of category 1.
        pickItem(0);
        assertEquals("1,1000016;1,1000018;2,1000016;2,1000017;", query(reader, "SELECT categoryID, bibleID FROM favorites ORDER BY 1, 2"));

        verseRow(verses, 0).findViewById(R.id.content_more).performClick();
        popupItem(R.id.remove_favorite);
        confirm();
        // After confirm only 1000018 remains in category 1, and the list drops to one row.
        assertEquals("1,1000018;2,1000016;2,1000017;", query(reader, "SELECT categoryID, bibleID FROM favorites ORDER BY 1, 2"));
        assertEquals(1, verses.adapter.getCount());

        // A tap on the verse opens it in a popup; the popup's link goes to it in the reader.
        verses.listView.performItemClick(verseRow(verses, 0), 0, verses.adapter.getItemId(0));
        // The popup's web view is searched from the window's decor view and polled until HTML has
        // been loaded into it.
        StartHelper.idleUntil(() -> {
            WebView page = reader.getWindow().getDecorView().findViewById(R.id.dialog_web_view);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        });
        WebView page = reader.getWindow().getDecorView().findViewById(R.id.dialog_web_view);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The one verse left, 1000018, is the one the popup shows.
        assertTrue(html, html.contains("He that believeth on him is not condemned"));
        PagePopupsTest.tapPopupLink(page, "pGoTo");
        idle();
        // The reader lands on verse 18 of chapter 1000, with the favourites screens popped off the
        // back stack and the Bible view showing.
        assertEquals(18, reader.settings.getInt("BIBLE_VERSE", 0));
        assertEquals(0, reader.getSupportFragmentManager().getBackStackEntryCount());
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        assertTrue(bible.isVisible());
        assertEquals(1000, bible.chapterId);
    }

    /** Opens the first category, holding John 3:16, with the Bible version key given. */
    static FavoritesFragment johnThreeSixteenIn(BibleReaderActivity reader, String version) {
        // The version key is stored before the menu opens, so the verse list that opens next reads
        // it.
        new app.prefs.PreferenceStore(reader).putString("BIBLE_VERSION_01", version);
        openFromMenu(reader, R.string.my_favorites);
        FavoritesCategoriesFragment list = categories(reader, 1);
        // Category 1 is the only row on a fresh install, so row 0 is the one whose count becomes
        // "(1)".
        BibleDatabase.getInstance(reader, "favorites").addFavorite(1000016, 1);
        list.notifyFavoritesChanged();
        StartHelper.idleUntil(() -> "(1)".equals(rowText(row(rows(list), 0), R.id.cCount)));
        row(rows(list), 0).performClick();
        idle();
        return verses(reader, 1);
    }

    @Test
    public void theVerseOfAnOnlineVersionComesFromTheServer() throws Exception {
        // Serves stub content from stubs/server-data; the port the server reports through getPort
        // is used below, so no fixed port is needed.
        server.ContentServer server = new server.ContentServer(0, new java.io.File("stubs/server-data"));
        server.start();
        try {
            BibleReaderActivity reader = StartHelper.startApp(null);
            // The "apkHostname" session value points the app's online requests at the local
            // server.
            reader.putSessionValue("apkHostname", "http://localhost:" + server.getPort() + "/");
            FavoritesFragment verses = johnThreeSixteenIn(reader, "nkjv");
            View first = verseRow(verses, 0);
            assertEquals("John 3:16 (NKJV)", rowText(first, R.id.script_ref));
            // The NKJV wording can only come from the server, since the version is fetched online.
            assertTrue(rowText(first, R.id.script_text), rowText(first, R.id.script_text).contains("God so loved the world that He gave His only Son"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void offlineTheOnlineVersionShowsOnlyTheReferenceAndTheSwitchSaysWhy() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FavoritesFragment verses = johnThreeSixteenIn(reader, "nkjv");
        // Offline, an online version's row falls back to the bare reference.
        assertEquals("John 3:16", rowText(verseRow(verses, 0), R.id.script_ref_only));
        // The switch is disabled asynchronously, so it is polled before its text is checked.
        StartHelper.idleUntil(() -> !verses.highlightsSwitch.isEnabled());
        assertTrue(verses.highlightsSwitch.getText().toString().contains("Requires a reliable Internet connection"));
    }

    @Test
    public void aCategorysVersesAreCopiedMovedAndRemovedAsAWholeAndRemovingTheCategoryClosesTheOrder() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_favorites);
        FavoritesCategoriesFragment list = categories(reader, 1);
        // Each added category goes to the top, so the order becomes Promises, Hope, Favorites.
        for (String name : new String[] {"Hope", "Promises"}) {
            list.getView().findViewById(R.id.addCategory).performClick();
            answer(name);
        }
        categories(reader, 3);
        // Both verses go into category 1, Favorites, which is now the third row.
        BibleDatabase.getInstance(reader, "favorites").addFavorite(1000016, 1);
        BibleDatabase.getInstance(reader, "favorites").addFavorite(1000017, 1);
        list.notifyFavoritesChanged();
        StartHelper.idleUntil(() -> "(2)".equals(rowText(row(rows(list), 2), R.id.cCount)));

        // Favorites (third) is copied to Promises (first of the others), then moved to Hope.
        row(rows(list), 2).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.copy_fav_cat_items);
        pickItem(0);
        row(rows(list), 2).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.move_fav_cat_items);
        // The second entry offered is Hope; after the move Favorites counts "(0)" and Hope "(2)",
        // as the wait below checks.
        pickItem(1);
        assertEquals("Hope,1000016;Hope,1000017;Promises,1000016;Promises,1000017;",
                query(reader, "SELECT categoryName, bibleID FROM favorites JOIN categories c ON c._id = categoryID ORDER BY 1, 2"));
        StartHelper.idleUntil(() -> "(0)".equals(rowText(row(rows(list), 2), R.id.cCount)) && "(2)".equals(rowText(row(rows(list), 1), R.id.cCount)));

        // Only the verses of Promises go; the category stays.
        row(rows(list), 0).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.delete_fav_cat_items);
        confirm();
        // Each count comes from a subquery per category: Promises is emptied yet keeps order 1,
        // and Hope still holds the two moved verses.
        assertEquals("Promises,1,0;Hope,2,2;Favorites,3,0;",
                query(reader, "SELECT categoryName, displayOrder, (SELECT count(*) FROM favorites WHERE categoryID = c._id) FROM categories c ORDER BY displayOrder"));

        // Hope goes with its verses, and the categories after it move up.
        row(rows(list), 1).performLongClick();
        // The delete dialog names how many favourites the category holds, 2 here.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("the 2 favorites stored in it"));
        confirm();
        categories(reader, 2);
        // Favorites moves up from 3 to 2 once Hope is gone, and Hope's verses are deleted with it,
        // leaving the favorites table empty.
        assertEquals("Promises,1;Favorites,2;", query(reader, "SELECT categoryName, displayOrder FROM categories ORDER BY displayOrder"));
        assertEquals("", query(reader, "SELECT _id FROM favorites"));
    }

    @Test
    public void theVerseTapMenusFavouritesEntryFilesTheVerseInTheChosenCategory() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        tapFavouritesEntryOfJohn316(reader);
        // confirm accepts the verse dialog, then picker entry 1 files the verse in category 1, as
        // the query shows.
        confirm();
        pickItem(1);
        assertEquals("1,1000016;", query(reader, "SELECT categoryID, bibleID FROM favorites"));
        // The stored verse then appears under the only category as John 3:16 (KJV).
        openFromMenu(reader, R.string.my_favorites);
        FavoritesCategoriesFragment list = categories(reader, 1);
        StartHelper.idleUntil(() -> "(1)".equals(rowText(row(rows(list), 0), R.id.cCount)));
        row(rows(list), 0).performClick();
        idle();
        assertEquals("John 3:16 (KJV)", rowText(verseRow(verses(reader, 1), 0), R.id.script_ref));
    }

    @Test
    public void removingOneOfTwoVersesFiledTogetherKeepsTheChaptersFavoritesIcon() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView bible = tapFavouritesEntryOfJohn316(reader);
        // John 3:16-17 are filed in Favorites together.
        ((com.appyvet.rangebar.RangeBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rangebar)).setRangePinsByValue(16, 17);
        // The range 16 to 17 set on the dialog's range bar is confirmed, so both verse IDs are
        // stored.
        confirm();
        pickItem(1);
        assertEquals("1000016;1000017;", query(reader, "SELECT bibleID FROM favorites ORDER BY 1"));

        openFromMenu(reader, R.string.my_favorites);
        row(rows(categories(reader, 1)), 0).performClick();
        idle();
        // Removing the first row, 1000016, leaves 1000017 filed in the chapter.
        verseRow(verses(reader, 2), 0).findViewById(R.id.content_more).performClick();
        popupItem(R.id.remove_favorite);
        confirm();
        // Two back presses leave the verse list and then the category list, returning to the Bible
        // view.
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(bible.isVisible());
        // The chapter header's left compound drawable is still set because one verse of the
        // chapter remains filed.
        assertNotNull(((TextView) reader.findViewById(R.id.abs_bible_chap_version)).getCompoundDrawables()[0]);
    }

    /** Taps John 3:16 on the chapter page, then the verse-tap menu's favourites entry. */
    private static BibleView tapFavouritesEntryOfJohn316(BibleReaderActivity reader) {
        // The chapter page must have loaded before its script interface is called.
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        WebView page = bible.getView().findViewById(R.id.web_view);
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page's script reports a tap on John 3:16 of the first pane.
        ((BibleView.BibleJsInterface) shadowOf(page).getJavascriptInterface("Android")).verseTap(1, 1000016);
        // Idling lets the verse-tap menu fragment appear before it is looked up by tag.
        idle();
        VerseTapMenuFragment menu = (VerseTapMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");
        android.widget.ListView items = menu.getListView();
        // Scans the menu's entries for one titled vt_fav and clicks it, passing its index as both
        // position and id.
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == R.string.vt_fav) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        idle();
        return bible;
    }
}
