/*
 * Reads chapters in the reader that StartHelper starts from the launcher, and checks the HTML the
 * BibleView hands to its WebView. nextPage is the point where each test syncs: it runs the main
 * looper until Robolectric's shadow records a load other than the last one seen, so every action
 * is followed by the page it produced. Actions include a swipe, a history button, a bridge call,
 * or a database change followed by a reload. bridge returns the object the page's JavaScript calls
 * as Android, so tests can call prevChapter, nextChapter and onScroll the way the page does.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import app.reader.BibleDatabase;
import server.ContentServer;

/** Job 4: read a chapter in the reader that the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class ReadChapterTest {

    /** The page loaded after the one given (null: the first). */
    static String nextPage(WebView web, String before) {
        // The != compares references. The wait ends once the shadow's last data is a different
        // String object from before, so two loads of identical HTML still count as two pages when
        // each is a new object. With before null the wait ends at the first load.
        StartHelper.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data != before);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static BibleView bibleView(BibleReaderActivity reader) {
        return (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
    }

    static String title(BibleReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.abs_bible_chap_bookName)).getText().toString();
    }

    static BibleView.BibleJsInterface bridge(BibleView view) {
        // The shadow keeps each interface added to the WebView under its name; the page reaches
        // this one as Android.
        return (BibleView.BibleJsInterface) shadowOf(view.webView).getJavascriptInterface("Android");
    }

    static void swipe(WebView web, float fromX, float toX) {
        // All three events share the down time t and are spaced 20 ms apart with y fixed at 100,
        // making a horizontal drag through the midpoint. swipe(web, 400, 50) drags 350 px to the
        // left and passes x 225.
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipeToTheNextChapterAndBackThroughHistory() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        WebView web = bibleView(reader).webView;
        String john3 = nextPage(web, null);
        assertTrue(john3.contains("<div class=\"pericope\"><div data-translation=\"KJV\" class=\"pericopeNot\">Nicodemus</div></div>"));
        assertTrue(john3.contains("id=\"ftntv_1000003_1\"") && john3.contains("'kjv:ftntv_1000003_1'] = \"again: or, from above.\""));
        assertTrue(john3.contains("<div class=\"bibleCopyright\">The <strong>Authorized Version</strong>"));
        // A drag to the left turns to the next chapter, which the title below shows as John 4.
        swipe(web, 400, 50);
        String john4 = nextPage(web, john3);
        assertEquals("John 4", title(reader));
        // History back reloads John 3; the wait is for a page after john4, so the text check reads
        // the reloaded chapter.
        reader.findViewById(R.id.histBackButton).performClick();
        String back = nextPage(web, john4);
        assertTrue(back.contains("For God so loved the world"));
        assertEquals("John 3", title(reader));
        reader.findViewById(R.id.histForwardButton).performClick();
        nextPage(web, back);
        assertEquals("John 4", title(reader));
    }

    @Test
    public void aCopyrightWithALinkShowsUnderANewTestamentChapter() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = bibleView(reader);
        String page = nextPage(view.webView, null);
        // A version's copyright as the update of the Bibles list may bring it: a link, one part only.
        BibleDatabase.getInstance(reader, "bibleText").database.execSQL(
                "UPDATE Versions SET copyrightLong = 'See <a href=\"https://example.org\" target=\"_blank\">KJV</a>' WHERE versionShort = 'KJV'");
        reader.loadVersions();
        view.showNextChapter();
        page = nextPage(view.webView, page);
        assertTrue(page.contains("<div class=\"bibleCopyright\">See <a href=\"https://example.org\" target=\"_blank\">KJV</a></div>"));
    }

    @Test
    public void chaptersWrapAtTheEndsOfTheBible() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = bibleView(reader);
        String page = nextPage(view.webView, null);
        // Verse id 1001 is in Genesis 1, as the wrap below shows: one chapter back lands on
        // Revelation 22, and one forward from there returns to Genesis 1.
        view.goToVerseId(1001L);
        page = nextPage(view.webView, page);
        // The page's chapter links call the bridge's prevChapter and nextChapter.
        bridge(view).prevChapter();
        page = nextPage(view.webView, page);
        assertEquals("Revelation 22", title(reader));
        bridge(view).nextChapter();
        page = nextPage(view.webView, page);
        assertEquals("Genesis 1", title(reader));
    }

    @Test
    public void parallelVersionsWithHighlightAndFavouriteMarks() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = bibleView(reader);
        String page = nextPage(view.webView, null);
        // The highlight row marks verse 1000016 of chapter 1000 with highlight id 2, which the
        // page renders as class highlight_2 on that verse's div.
        BibleDatabase highlights = BibleDatabase.getInstance(reader, "highlights");
        highlights.ensureOpen();
        ContentValues mark = new ContentValues();
        mark.put("bibleID", 1000016);
        mark.put("chapterID", 1000);
        mark.put("highlight_id", 2);
        highlights.database.insert("h_entries", null, mark);
        // The favourite on verse 1000017 shows up in the page as data-img-id="1000017".
        BibleDatabase favorites = BibleDatabase.getInstance(reader, "favorites");
        favorites.ensureOpen();
        ContentValues star = new ContentValues();
        star.put("categoryID", 1);
        star.put("bibleID", 1000017);
        star.put("chapterID", 1000);
        star.put("bookNum", 43);
        favorites.database.insert("favorites", null, star);
        // As the parallel screen of Manage Bibles sets it.
        view.setParallelVersion("CSB", true);
        page = nextPage(view.webView, page);
        assertTrue(page.contains("<div id=\"verse_1000016\" class=\"highlight_2\"><div class=\"parallelLt\" data-translation=\"kjv\"><div><span class=\"paraMark\">&#182;</span><span class=\"vNum\">16</span><span class=\"rl\">For God so loved"));
        assertTrue(page.contains("<div class=\"parallelRt\" data-translation=\"csb\"><div><span class=\"vNum\">16</span>[Sample text of the project] John 3:16."));
        assertTrue(page.contains("href=\"assets/css/bibles/csbv.css\""));
        assertTrue(page.contains("data-img-id=\"1000017\""));
        assertTrue(page.contains("<div class=\"bibleCopyright\">Sample text of the project"));
        assertTrue(((TextView) reader.findViewById(R.id.abs_bible_chap_version)).getText().toString().contains("KJV | CSB"));
    }

    /** The note that a link of the page opens: blb.js showFootnote keys it by translation and id. */
    static String footnote(String page, String translation, String id) {
        // The page is the assertion message, so a failure prints the whole HTML.
        assertTrue(page, page.contains("data-translation=\"" + translation + "\" id=\"" + id + "\""));
        // The translation and id go into the pattern as given, and the note is captured up to the
        // first double quote; kjv with ftntv_1001_1 matches
        // BLB.Bible.footnotes['kjv:ftntv_1001_1'] = "…".
        Matcher note = Pattern.compile("BLB.Bible.footnotes\\['" + translation + ":" + id + "'\\] = \"([^\"]*)\"").matcher(page);
        // Returns null when the link is there but no note assignment for that key is found.
        return note.find() ? note.group(1) : null;
    }

    @Test
    public void inParallelEachColumnsFootnoteAndStudyNoteOpensItsOwnNote() throws Exception {
        ContentServer server = StandIn.start();
        try {
            // This first start creates the installed niosh database whose settings row pointAt
            // then rewrites; the second start opens a reader that reads the new host.
            StartHelper.startApp(null);
            StandIn.pointAt(RuntimeEnvironment.getApplication(), server);
            BibleReaderActivity reader = StartHelper.startApp(null);
            BibleView view = bibleView(reader);
            String page = nextPage(view.webView, null);
            view.setParallelVersion("NKJV", true);
            page = nextPage(view.webView, page);
            view.goToVerseId(1001L);
            page = nextPage(view.webView, page);
            // Each parallel column keys its notes by its own translation, so the same id
            // ftntv_1001_1 gives a KJV note and a different NKJV note.
            assertEquals("heaven: or, heavens.", footnote(page, "kjv", "ftntv_1001_1"));
            assertEquals("sky: or, heavens (sample note of the project).", footnote(page, "nkjv", "ftntv_1001_1"));
            // The study note: local from the bundled blbFootnotes, online from the server's reply.
            String note = "The first words of the Bible name God as the maker of all things.";
            assertEquals(note, footnote(page, "kjv", "blb_1001_1"));
            assertEquals(note, footnote(page, "nkjv", "blb_1001_1"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void bookmarkAndScrollPositionAreKept() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = bibleView(reader);
        String page = nextPage(view.webView, null);
        // The page reports the verse at the top as it scrolls; the bookmark is set there.
        bridge(view).onScroll(1000016);
        StartHelper.idleUntil(() -> view.prefsStore.prefs.getInt("BIBLE_VERSE", 0) == 16);
        reader.findViewById(R.id.bibleBookMark).performClick();
        // Item 2 of the bookmark popup stores the current verse, as the BOOK_MARK value 1000016
        // below shows.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals(1000016L, view.prefsStore.getLong(0L, "BOOK_MARK"));
        view.showNextChapter();
        page = nextPage(view.webView, page);
        reader.findViewById(R.id.bibleBookMark).performClick();
        // Item 1, called from John 4, goes to the bookmark: the page reloads as John 3 with a
        // script that scrolls to verse 1000016.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        page = nextPage(view.webView, page);
        assertTrue(page.contains("BLB.Bible.scrollToVerse=1000016;"));
        assertEquals("John 3", title(reader));
    }
}
