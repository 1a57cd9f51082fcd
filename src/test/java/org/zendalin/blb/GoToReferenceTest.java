/*
 * Drives the reader's search box. Text that parses as a reference loads that chapter and scrolls
 * to the verse, and a book or chapter left out is taken from the chapter on screen. Plain words,
 * or a chapter that does not exist, open the advanced search with the text as its terms. Searches
 * are run by the keyboard's search action and by a hardware Enter. The clear button must first
 * empty the box and then close it.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the reader's search box goes to a reference, or searches for words. */
@RunWith(RobolectricTestRunner.class)
public class GoToReferenceTest {
    @After
    public void stopApp() {
        StartHelper.stopApp();
    }

    /** Taps the search icon, types text and presses the keyboard's search action (no key event). */
    static void search(BibleReaderActivity reader, String text) {
        // The icon must open the box first; once the box is closed, abs_search_text is no longer
        // found at all.
        reader.findViewById(R.id.abs_bible_search).performClick();
        EditText box = reader.findViewById(R.id.abs_search_text);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void referencesOpenTheirVerseAgainstTheCurrentBookAndChapter() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        String page = ReadChapterTest.nextPage(view.webView, null);
        search(reader, "Gen 1:3");
        page = ReadChapterTest.nextPage(view.webView, page);
        assertEquals("Genesis 1", ReadChapterTest.title(reader));
        // The scroll value is the chapter id times 1000 plus the verse, so Genesis 1:3 gives 1003
        // and Genesis 2:4 gives 2004.
        assertTrue(page.contains("BLB.Bible.scrollToVerse=1003;"));
        // A search that finds a reference closes the box.
        assertNull(view.searchField);

        // Only chapter and verse are given, so the book stays Genesis.
        search(reader, "2:4");
        page = ReadChapterTest.nextPage(view.webView, page);
        assertEquals("Genesis 2", ReadChapterTest.title(reader));
        assertTrue(page.contains("BLB.Bible.scrollToVerse=2004;"));

        // Only a verse is given, so the chapter stays 2 and the value is 2007.
        search(reader, ":7");
        page = ReadChapterTest.nextPage(view.webView, page);
        assertEquals("Genesis 2", ReadChapterTest.title(reader));
        assertTrue(page.contains("BLB.Bible.scrollToVerse=2007;"));

        // A hardware Enter: the key-down is only taken, the key-up searches.
        reader.findViewById(R.id.abs_bible_search).performClick();
        EditText box = reader.findViewById(R.id.abs_search_text);
        box.setText("Jude 3");
        assertTrue(box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertNotNull(view.searchField);
        box.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        page = ReadChapterTest.nextPage(view.webView, page);
        assertEquals("Jude 1", ReadChapterTest.title(reader));
        // Jude has one chapter, so Jude 3 is read as its verse 3; the value 1167003 is chapter id
        // 1167 times 1000 plus 3.
        assertTrue(page.contains("BLB.Bible.scrollToVerse=1167003;"));
    }

    @Test
    public void wordsAndBadReferencesOpenAdvancedSearch() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        // John has no chapter 30, so the reference fails and the whole text goes to the advanced
        // search.
        search(reader, "John 30:1");
        StartHelper.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW") != null);
        Fragment found = reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW");
        assertEquals("John 30:1", found.getArguments().getString("SEARCH_TERMS"));
        // Popping the search removes its tag, so the next wait sees only the fragment the second
        // search adds.
        reader.getSupportFragmentManager().popBackStackImmediate();

        search(reader, "loved the world");
        StartHelper.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW") != null);
        found = reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW");
        assertEquals("loved the world", found.getArguments().getString("SEARCH_TERMS"));
    }

    @Test
    public void theClearButtonEmptiesTheBoxThenClosesIt() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        reader.findViewById(R.id.abs_bible_search).performClick();
        EditText box = reader.findViewById(R.id.abs_search_text);
        box.setText("John");
        // The first tap only empties the box; the second tap, on an empty box, closes it.
        reader.findViewById(R.id.abs_search_clear).performClick();
        assertEquals("", box.getText().toString());
        reader.findViewById(R.id.abs_search_clear).performClick();
        assertNull(view.searchField);
        assertNull(reader.findViewById(R.id.abs_search_text));
        // Closing the box leaves the chapter the app opened with.
        assertEquals("John 3", ReadChapterTest.title(reader));
        // Blank text is taken but searches nothing: the box stays open.
        reader.findViewById(R.id.abs_bible_search).performClick();
        box = reader.findViewById(R.id.abs_search_text);
        box.setText("  ");
        // The listener is called directly so its result can be checked: blank text is still
        // reported as handled.
        assertTrue(view.menuRefresher.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null));
        assertNotNull(view.searchField);
    }
}
