/*
 * Runs advanced searches against the bundled KJV database and a ContentServer, through the reader
 * that ServerReader starts. Before resets the screen's static choices and starts the app; After
 * stops the app and the server. Expected results come from scanning the KJV table with a
 * word-boundary pattern, and are compared with the verse ids behind the result rows. Header text
 * is checked for counts, filter names and messages. The tests reach the screen from the reader's
 * search box and from the menu, and use the filter dialog, the versions spinner, a header link and
 * a popup link.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.PagePopupsTest;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 16, advanced search: from the navigation menu and from the reader's search box. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {
    /**
     * Holds the reader activity and the server it talks to; the tests use app.server to stop the
     * server.
     */
    private ServerReader app;

    @Before
    public void start() throws Exception {
        // The screen keeps its choices in static fields, which a new process starts afresh.
        AdvancedSearchFragment.bibleVersion = "kjv";
        // Every test begins from the same choices: the kjv version, the terms "Jesus", version
        // index 1 and filter index 0.
        AdvancedSearchFragment.searchTerms = "Jesus";
        AdvancedSearchFragment.selectedVersionIndex = 1;
        AdvancedSearchFragment.selectedFilterIndex = 0;
        app = new ServerReader();
    }

    @After
    public void stop() {
        StartHelper.stopApp();
        app.server.stop();
    }

    /**
     * Looked up by tag each time, because closing the screen removes it; afterwards this returns
     * null, as the assertNull checks expect.
     */
    private AdvancedSearchFragment screen() {
        return (AdvancedSearchFragment) app.reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW");
    }

    /** Types the words into the search box and presses the keyboard's search key (no key event). */
    private AdvancedSearchFragment search(String words) {
        AdvancedSearchFragment screen = screen();
        // idleUntil runs the looper until the screen's pendingUpdate flag holds, once before the
        // text is typed and once after the search.
        StartHelper.idleUntil(() -> screen.pendingUpdate);
        screen.searchInput.setText(words);
        screen.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartHelper.idleUntil(() -> screen.pendingUpdate);
        return screen;
    }

    /**
     * Builds each row's view to read the rowId kept in its NotebookRowViews tag. The TreeSet sorts
     * the ids and merges duplicates, so comparing sets ignores row order.
     */
    private static Set<Integer> results(AdvancedSearchFragment screen) {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < screen.resultsAdapter.getCount(); i++) {
            ids.add(((NotebookRowViews) screen.resultsAdapter.getView(i, null, screen.resultsList).getTag()).rowId);
        }
        return ids;
    }

    /** The verses of the bundled KJV whose words include the word, read from its text. */
    private Set<Integer> kjvVersesWith(String word) {
        // ensureOpen is called before the database field is used directly.
        BibleDatabase kjv = BibleDatabase.getInstance(app.reader, "kjv");
        kjv.ensureOpen();
        Set<Integer> ids = new TreeSet<>();
        // Tags in Narration become spaces, so words split by markup stay apart. (?is) ignores case
        // and lets the dot cross line breaks, and the \b boundaries keep "loved" from matching
        // inside "beloved".
        try (Cursor c = kjv.database.rawQuery("SELECT bibleID, Narration FROM bible", null)) {
            while (c.moveToNext()) {
                if (c.getString(1).replaceAll("<[^>]*>", " ").matches("(?is).*\\b" + word + "\\b.*")) {
                    ids.add(c.getInt(0));
                }
            }
        }
        return ids;
    }

    private String header() {
        return screen().headerView.getText().toString();
    }

    @Test
    public void wordsFromTheReaderSearchBoxListTheirVersesAndAResultOpensItsVerse() throws Exception {
        BibleView bibleView = (BibleView) app.reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        EditText box = new EditText(app.reader);
        box.setText("loved");
        // menuRefresher is the Bible view's editor-action listener. Calling it with the search
        // action and no key event does what the keyboard's search key does, and plain words open
        // the advanced search screen.
        bibleView.menuRefresher.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null);
        shadowOf(Looper.getMainLooper()).idle();
        AdvancedSearchFragment screen = screen();
        // The results load asynchronously; the test waits until the adapter reports them loaded.
        StartHelper.idleUntil(() -> screen.resultsAdapter.loaded);
        Set<Integer> expected = kjvVersesWith("loved");
        assertFalse(expected.isEmpty());
        assertEquals(expected, results(screen));
        // The header's count must equal the number of verses found by the table scan.
        assertTrue(header(), header().contains("occurs in " + expected.size() + " verses in the KJV"));

        // The result John 3:16 opens in a popup, whose page takes the reader to it.
        ListView list = screen.resultsList;
        // expected is sorted, so its index of 1000016 (John 3:16) is that row's position, as long
        // as the list is in verse-id order too.
        int position = new java.util.ArrayList<>(expected).indexOf(1000016);
        list.performItemClick(screen.resultsAdapter.getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = app.reader.getWindow().getDecorView();
        // The popup's WebView is created and filled asynchronously, so the test waits for both to
        // happen.
        StartHelper.idleUntil(() -> decor.findViewById(R.id.dialog_web_view) != null
                && shadowOf((WebView) decor.findViewById(R.id.dialog_web_view)).getLastLoadDataWithBaseURL() != null);
        WebView popup = decor.findViewById(R.id.dialog_web_view);
        assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains("For God so loved the world"));
        // The popup's go-to link closes the search screen and moves the reader. The verse id
        // 1000016 splits into chapter id 1000 and verse 16 (1000 × 1000 + 16), which are the
        // values stored in settings.
        PagePopupsTest.tapPopupLink(popup, "pGoTo");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen());
        assertEquals(16, app.reader.settings.getInt("BIBLE_VERSE", 0));
        assertEquals(1000, app.reader.settings.getInt("BIBLE_CHAPTERID", 0));
    }

    @Test
    public void aFilterKeepsTheResultsInItsBooksAndNoResultsSaySo() {
        app.openFromMenu(R.string.adv_search);
        // The trailing * matches any word starting with "lov".
        search("lov*");
        Set<Integer> all = results(screen());
        assertFalse(all.isEmpty());

        // Filter 1 is the Old Testament: the bundled verses found are all in John.
        screen().getView().findViewById(R.id.adv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = app.reader.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        // Item 2 of the dialog's list sets selectedFilterIndex to 1, the Old Testament.
        filters.performItemClick(filters.getAdapter().getView(2, null, filters), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdvancedSearchFragment.selectedFilterIndex);
        assertTrue(results(screen()).isEmpty());
        // With a filter on, the header names it in quotes next to the count.
        assertTrue(header(), header().contains("occurs in 0 verses in 'Old Testament' in the KJV"));

        search("zebra");
        assertTrue(results(screen()).isEmpty());
        // With no hits, the header quotes the query and then says on a new line that it does not
        // occur.
        assertTrue(header(), header().contains("\"zebra\"\ndoes not occur"));
    }

    @Test
    public void aBookNameAlsoLinksToTheBook() {
        app.openFromMenu(R.string.adv_search);
        // "john" is both a word of the text and a book name: the rows are the verses that contain
        // the word, and the header carries one link to the book.
        search("john");
        assertEquals(kjvVersesWith("john"), results(screen()));
        Spanned text = (Spanned) screen().headerView.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(screen().headerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen());
        // Chapter id 998 with verse 1 is the first chapter of John, the same start that the parser
        // gives John 0:5 (998001).
        assertEquals(998, app.reader.settings.getInt("BIBLE_CHAPTERID", 0));
        assertEquals(1, app.reader.settings.getInt("BIBLE_VERSE", 0));
    }

    @Test
    public void strongsNumbersSearchAnOnlineVersionThroughTheServer() {
        app.openFromMenu(R.string.adv_search);
        Spinner versions = screen().getView().findViewById(R.id.adv_t);
        // Item 1 of the spinner is the starred NKJV, which is searched through the server rather
        // than the local database.
        assertEquals("NKJV*", versions.getAdapter().getItem(1));
        versions.setSelection(1);
        // The selection takes effect only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        search("G25");
        // G25 is searched as a Strong's number; the server's answer holds John 3:16 alone.
        assertEquals(Set.of(1000016), results(screen()));
        assertTrue(header(), header().contains("occurs in 1 verse in the NKJV using the KJV Greek concordance"));

        // Without the server the search says that it needs the Internet.
        app.server.stop();
        search("G26");
        assertTrue(results(screen()).isEmpty());
        assertTrue(header(), header().contains("Searching the NKJV requires a reliable Internet connection!"));
    }

    @Test
    public void greekAndHebrewInputIsSearchedInItsPlainForm() {
        app.openFromMenu(R.string.adv_search);
        // Accents and breathings go, a sigma that ends a word becomes final.
        search("\u1f00\u03b3\u03ac\u03c0\u03b7 \u03bb\u03cc\u03b3\u03bf\u03c3");
        // searchQuery holds the query as built: each word in its plain form, quoted, with the
        // words joined by AND.
        assertEquals("\"\u03b1\u03b3\u03b1\u03c0\u03b7\" AND \"\u03bb\u03bf\u03b3\u03bf\u03c2\"", AdvancedSearchFragment.searchQuery);
        // A letter's marks take one order, dagesh before the vowel, and cantillation goes.
        search("\u05d1\u05b0\u05bc\u05e8\u05b5\u0591\u05d0\u05e9\u05b4\u05c1\u05d9\u05ea");
        assertEquals("\"\u05d1\u05bc\u05b0\u05e8\u05b5\u05d0\u05e9\u05c1\u05b4\u05d9\u05ea\"", AdvancedSearchFragment.searchQuery);
        // The normalized word is not found in the searched text, so the header reports that it
        // does not occur.
        assertTrue(header(), header().contains("does not occur"));
        // A mark dropped from an earlier letter leaves the later letters as they are.
        search("\u05d9\u05b0\u05e8\u05d5\u05bc\u05e9\u05b8\u05c1\u05dc\u05b7\u05b4\u05dd \u05d4\u05b8\u05e2\u05b4\u05d9\u05e8");
        // Two words again give two quoted terms joined by AND; each word is normalized on its own.
        assertEquals("\"\u05d9\u05b0\u05e8\u05d5\u05bc\u05e9\u05c1\u05b8\u05dc\u05b7\u05dd\" AND \"\u05d4\u05b8\u05e2\u05b4\u05d9\u05e8\"",
                AdvancedSearchFragment.searchQuery);
    }
}
