/*
 * Drives the reader's quick navigation under Robolectric. A tap on the chapter title opens book
 * grids split into testament tabs, a book cell opens that book's chapter grid, and a chapter cell
 * brings back the reader page. tap finds a grid cell by its label and clicks it. shown runs the
 * main looper until the fragment with a given tag is resumed, so each step's assertions run only
 * once the screen they need is up.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reader.QuickNavFragment;
import app.reader.QuickNavFragment2;

/** Job 6: quick navigation from the reader's title, testament → book → chapter. */
@RunWith(RobolectricTestRunner.class)
public class QuickNavTest {

    /** Taps the cell of the grid that shows text. */
    static void tap(GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter instead of being read from the grid's
            // laid-out children, so the search also reaches cells that were never attached to the
            // grid.
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_text);
            // contentEquals compares the label as a CharSequence, so a styled label still matches
            // by its characters.
            if (text.contentEquals(cell.getText())) {
                cell.performClick();
                return;
            }
        }
        // Reached only when no cell carries the text, so a missing book or chapter fails the test
        // here with its name.
        throw new AssertionError(text + " not in the grid");
    }

    static Fragment shown(BibleReaderActivity reader, String tag) {
        // The tag is looked up again on each check because the fragment may not be committed yet,
        // and isResumed keeps waiting while it is added but not yet started.
        StartHelper.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag(tag) != null
                && reader.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theTitleOpensTheBooksOfItsTestamentThenTheChapters() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        String page = ReadChapterTest.nextPage(view.webView, null);
        reader.findViewById(R.id.abs_bible_chap_bookName).performClick();
        QuickNavFragment books = (QuickNavFragment) shown(reader, "QUICKNAV_BOOKS");
        // John 3 is in the New Testament: its tab is the one shown.
        assertEquals(1, books.pager.getCurrentItem());
        QuickNavFragment.BookGridFragment newTestament = null;
        // Every child of the pager is cast to a book grid; the loop keeps the one whose testament
        // is 1, the tab the pager shows for John 3.
        for (Fragment f : books.getChildFragmentManager().getFragments()) {
            if (((QuickNavFragment.BookGridFragment) f).testament == 1) newTestament = (QuickNavFragment.BookGridFragment) f;
        }
        assertEquals(27, newTestament.bookGrid.getAdapter().getCount());
        tap(newTestament.bookGrid, "Jhn");

        QuickNavFragment2 chapters = (QuickNavFragment2) shown(reader, "QUICKNAV_CHAPTERS");
        // Tapping Jhn passes book number 43 to the chapter screen, and its one child grid lists
        // John's 21 chapters.
        assertEquals(43, chapters.bookNumber);
        QuickNavFragment2.ChapterGridFragment grid = (QuickNavFragment2.ChapterGridFragment) chapters.getChildFragmentManager().getFragments().get(0);
        assertEquals(21, grid.chapterGrid.getAdapter().getCount());
        tap(grid.chapterGrid, "1");

        shown(reader, "BIBLE_VIEW");
        page = ReadChapterTest.nextPage(view.webView, page);
        // After the chapter tap the reader is shown again with no back stack entry left by the two
        // quick-nav screens.
        assertEquals(0, reader.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("John 1", ReadChapterTest.title(reader));
        assertTrue(page.contains("In the beginning was the Word"));
    }
}
