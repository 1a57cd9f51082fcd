package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PreferenceStore;
import app.reader.BibleDatabase;

/** Job 24: blb:// links, from the launcher (StartHelper.startApp(uri)) and as Android starts URIHandler. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        BibleDatabase.closeAll();
    }

    @After
    public void tearDown() {
        // The app a test started is stopped so the next test starts its own.
        StartHelper.stopApp();
        BibleDatabase.closeAll();
    }

    /** Android's start of URIHandler for a link tapped in another app. */
    private static URIHandler open(String link) {
        // setup() takes the activity through create, start and resume, so it acts on the link
        // before this returns.
        return Robolectric.buildActivity(URIHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static AlertDialog outcome() {
        // Waits for any dialog and takes the latest, so a caller expecting a second dialog must
        // reset ShadowDialog first.
        StartHelper.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBibleLinkOpensTheReaderAtItsVerse() {
        BibleReaderActivity reader = StartHelper.startApp(Uri.parse("blb://bible/goto/Genesis 1:3"));
        // The reader saves the link's chapter: Genesis 1 is chapter id 1.
        assertEquals(1, new PreferenceStore(reader).getInt("BIBLE_CHAPTERID", 0));
        WebView page = reader.findViewById(R.id.web_view);
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The chapter's text reaches the web view as page data, not as a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Let there be light"));
        // The page is built to scroll to the link's verse.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("BLB.Bible.scrollToVerse=1003;"));
    }

    @Test
    public void aSearchLinkOpensTheSearchWithItsWords() {
        BibleReaderActivity reader = StartHelper.startApp(Uri.parse("blb://search/goto/living soul"));
        androidx.fragment.app.Fragment search = reader.getSupportFragmentManager().findFragmentByTag("ADVANCED_SEARCH_VIEW");
        assertNotNull(search);
        // The words after goto/ reach the fragment unchanged, space included.
        assertEquals("living soul", search.getArguments().getString("SEARCH_TERMS"));
    }

    @Test
    public void aGotoLinkFromAnotherAppGoesToTheReaderThroughTheLauncher() {
        StartHelper.prepareDevice();
        URIHandler handler = open("blb://bible/goto/John 3:16");
        // The handler finishes once it has passed the link on, unchanged, as the data of the
        // intent it starts.
        StartHelper.idleUntil(handler::isFinishing);
        Intent next = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainAppLauncher.class.getName(), next.getComponent().getClassName());
        assertEquals("blb://bible/goto/John 3:16", next.getDataString());
    }

    @Test
    public void resetLinksPutBackTheBundledBiblesAndTheReadingPlan() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase bibles = BibleDatabase.getInstance(reader, "bibleText");
        bibles.ensureOpen();
        // Emptying Versions and setting ReadingPlanID to 3 gives each reset link something to
        // undo.
        bibles.database.execSQL("DELETE FROM Versions");
        PreferenceStore prefs = new PreferenceStore(reader);
        prefs.putInt(3, "ReadingPlanID");

        URIHandler handler = open("blb://reset/bibles/");
        AlertDialog dialog = outcome();
        assertEquals("The Bibles were reset.", shadowOf(dialog).getMessage().toString());
        // The instance is fetched and opened again before counting; four versions are expected
        // back after the reset.
        bibles = BibleDatabase.getInstance(reader, "bibleText");
        bibles.ensureOpen();
        try (Cursor versions = bibles.database.rawQuery("SELECT versionShort FROM Versions", null)) {
            assertEquals(4, versions.getCount());
        }
        // Pressing OK and idling the main looper lets the handler finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.isFinishing());

        // Without this reset, outcome() would return the first dialog at once.
        ShadowDialog.reset();
        open("blb://reset/dbrp/");
        assertEquals("The reading plan was reset.", shadowOf(outcome()).getMessage().toString());
        // A missing key would give back the default 3, so 0 shows that the reset wrote 0.
        assertEquals(0, prefs.getInt("ReadingPlanID", 3));
    }

    @Test
    public void theSendLinkSharesTheLogAndUnknownLinksAreSaidSoOrLeftOnTheSplash() {
        StartHelper.prepareDevice();
        URIHandler send = open("blb://read/send/");
        StartHelper.idleUntil(send::isFinishing);
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent for sharing the log.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        open("blb://read/nothing/");
        assertTrue(shadowOf(outcome()).getMessage().toString().contains("is not known"));

        URIHandler unknownHost = open("blb://elsewhere/goto/John 3:16");
        // Pending work is let run once, after which the handler for an unknown host must still be
        // open.
        StartHelper.idleUntil(() -> true);
        assertFalse(unknownHost.isFinishing());
    }
}
