/*
 * Walks the reading-plan screens of a started reader the way a user does. It opens the plans from
 * the navigation menu, subscribes through a plan's dialog, opens the day's page and drives its
 * JavaScript bridge. Each test gets a reader from startApp after every BibleDatabase is closed and
 * the device prepared. It then checks the overview's progress texts, the HTML last loaded into the
 * WebView, and the ChaptersRead and ChaptersTagged preferences. The main looper is idled after
 * each click so posted fragment changes and dialog results take effect before the checks.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 18: reading plans, from the navigation menu of the reader that the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlansTest {
    private BibleReaderActivity reader;

    @Before
    public void startApp() {
        // A new process: no database is open yet (an earlier test's files are gone).
        BibleDatabase.closeAll();
        StartHelper.prepareDevice();
        reader = StartHelper.startApp(null);
    }

    /** Opens the navigation menu and taps the entry with this title, as a user does. */
    private Fragment openFromMenu(int title, String tag) {
        reader.toggleMenu();
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = menu.getListView();
        // Every entry whose titleRes matches is clicked, with a freshly built row view and its
        // index as both position and id; other kinds of item in menuItems are skipped.
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == title) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Idles so the fragment change the click posts is done; the lookup returns null if no
        // fragment carries this tag.
        shadowOf(Looper.getMainLooper()).idle();
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private DailyReadingFragment2 subscribe(int plan, int button) {
        DailyReadingFragment2 plans = (DailyReadingFragment2) openFromMenu(R.string.daily_reading, "DAILY_READING");
        android.view.ViewGroup list = plans.getView().findViewById(R.id.dbrpMain);
        View subscribe = null;
        // Scans the plan rows for the subscribe button whose tag equals the plan number; the last
        // match wins, and if none matches, subscribe stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i).findViewById(R.id.dbrpSubscribeButton);
            if (entry != null && Integer.valueOf(plan).equals(entry.getTag())) subscribe = entry;
        }
        subscribe.performClick();
        // The click opens a dialog, which the chosen button (positive or neutral in these tests)
        // answers.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overview is fetched again by tag rather than reused, as the tests do after every
        // change of screen.
        return (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
    }

    @Test
    public void subscribeReadTheDaysChaptersAndGoToTheNextDay() {
        DailyReadingFragment2 overview = subscribe(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your plan: Beginnings", text(overview, R.id.todayTitle));
        // A fresh subscription starts at 0% with day one's Genesis 1-2.
        assertEquals("0%", text(overview, R.id.progressText));
        assertTrue(text(overview, R.id.todayProgress), text(overview, R.id.todayProgress).contains("Genesis 1-2"));

        overview.getView().findViewById(R.id.todayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DailyReadingFragment day = (DailyReadingFragment) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING_VIEW");
        WebView page = day.webView;
        // The page is loaded asynchronously, so the test waits until loadDataWithBaseURL has been
        // called at all.
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("In the beginning God created"));
        assertTrue(html, html.contains("<h2>Genesis 1 &#8212;") && html.contains("Mark 'Genesis 2' as Read"));

        // "Mark as read" on the page: both chapters of day 1 are read and day 2 (Psalm 23) follows.
        DailyReadingFragment.BibleJsBridge bridge = (DailyReadingFragment.BibleJsBridge) shadowOf(page).getJavascriptInterface("Android");
        bridge.setChaptersRead("1");
        // The Bibles' reset link meanwhile closes the plans' database; the open page goes on with it.
        BibleDatabase.evictInstance("ReadingPlans");
        // Marking the whole day read moves the page on to day 2, whose text is waited for before
        // its heading is checked.
        bridge.readAllChapters("1,2");
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The LORD is my shepherd"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Psalm 23 &#8212;"));
        // ChaptersRead holds the chapter IDs joined by commas in the order they were read.
        assertEquals("1,2", new app.prefs.PreferenceStore(reader).prefs.getString("ChaptersRead", ""));

        reader.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        overview = (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
        // Two chapters read give 40%; the last test reaches 100% with five chapter IDs, and 2 of 5
        // is 0.4.
        assertEquals("40%", text(overview, R.id.progressText));
        // The overview leaves the stored tags as the page wrote them.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")),
                new app.prefs.PreferenceStore(reader).prefs.getStringSet("ChaptersTagged", null));
        assertTrue(text(overview, R.id.todayProgress), text(overview, R.id.todayProgress).contains("Psalms 23"));
    }

    @Test
    public void eachDayOfTheBundledPlansHasItsTextUnderItsChaptersName() {
        subscribe(2, AlertDialog.BUTTON_POSITIVE).getView().findViewById(R.id.todayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DailyReadingFragment day = (DailyReadingFragment) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING_VIEW");
        StartHelper.idleUntil(() -> shadowOf(day.webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(day.webView).getLastLoadDataWithBaseURL().data;
        // Plan 2's first day is John 1, so its heading and text must both be on the page.
        assertTrue(html, html.contains("<h2>John 1 &#8212;") && html.contains("In the beginning was the Word"));
        // Every chapter that a bundled plan names is in the bundled text.
        BibleDatabase plans = BibleDatabase.getInstance(reader, "ReadingPlans");
        plans.ensureOpen();
        BibleDatabase kjv = BibleDatabase.getInstance(reader, "kjv");
        kjv.ensureOpen();
        try (android.database.Cursor tables = plans.database.rawQuery("SELECT ReadingPlanTable FROM ReadingPlans", null)) {
            while (tables.moveToNext()) {
                // Table names come from the ReadingPlans rows and are concatenated into the query,
                // since only values can be bound with a placeholder.
                try (android.database.Cursor days = plans.database.rawQuery("SELECT chapterID FROM " + tables.getString(0), null)) {
                    while (days.moveToNext()) {
                        try (android.database.Cursor verses = kjv.database.rawQuery("SELECT count(*) FROM bible WHERE chapterID=?", new String[]{days.getString(0)})) {
                            verses.moveToFirst();
                            // The message names the table and the chapterID that has no verses.
                            assertTrue(tables.getString(0) + " " + days.getString(0), verses.getInt(0) > 0);
                        }
                    }
                }
            }
        }
    }

    /** Calls the page's bridge as a WebView does: on its own thread, not the UI thread. */
    private void onBridgeThread(Runnable call) throws Exception {
        // A one-slot array lets the lambda hand its Throwable back, because locals captured by a
        // lambda must be effectively final.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        // join waits for the call to finish; the main looper is idled afterwards so UI work the
        // bridge posted runs before the assertions.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Rethrown on the test thread, because an exception left on the worker thread would not
        // fail the test.
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    @Test
    public void aVerseTapOnTheDaysPageOpensTheVerseTapMenu() throws Exception {
        subscribe(1, AlertDialog.BUTTON_POSITIVE).getView().findViewById(R.id.todayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DailyReadingFragment day = (DailyReadingFragment) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING_VIEW");
        StartHelper.idleUntil(() -> shadowOf(day.webView).getLastLoadDataWithBaseURL() != null);
        DailyReadingFragment.BibleJsBridge bridge = (DailyReadingFragment.BibleJsBridge) shadowOf(day.webView).getJavascriptInterface("Android");
        // The menu is closed first, so a showing menu afterwards can only come from the verse tap.
        reader.closeMenu();
        onBridgeThread(() -> bridge.verseTap(1001, 1));
        assertTrue(reader.slidingMenu.isMenuShowing());
    }

    @Test
    public void aMissedDayIsCountedBehindScheduleAndUnsubscribingShowsThePlansAgain() {
        DailyReadingFragment2 overview = subscribe(1, AlertDialog.BUTTON_NEUTRAL);
        app.prefs.PreferenceStore prefs = new app.prefs.PreferenceStore(reader);
        // Moving StartDate back one day (86400000 ms) with nothing read puts day one's two
        // chapters behind schedule.
        prefs.putLong(System.currentTimeMillis() - 86400000L, "StartDate");
        // Rebuilds the overview so it reads the changed StartDate.
        overview.restartFragment();
        shadowOf(Looper.getMainLooper()).idle();
        overview = (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
        assertTrue(text(overview, R.id.onTrack), text(overview, R.id.onTrack).endsWith("currently 1 day (2 chapters) behind schedule."));

        overview.getView().findViewById(R.id.unsubButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming with the positive button sets ReadingPlanID to 0, and the fragment under the
        // same tag shows the plan list dbrpMain again.
        assertEquals(0, prefs.prefs.getInt("ReadingPlanID", -1));
        overview = (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
        assertTrue(overview.getView().findViewById(R.id.dbrpMain) != null);
    }

    @Test
    public void theLastDayReadFinishesThePlanAndStartOverBeginsItAgain() {
        DailyReadingFragment2 overview = subscribe(1, AlertDialog.BUTTON_POSITIVE);
        // Marks five chapter IDs read, which takes plan 1 to 100%.
        new app.prefs.PreferenceStore(reader).putString("ChaptersRead", "1,2,501,998,1000");
        overview.restartFragment();
        shadowOf(Looper.getMainLooper()).idle();
        overview = (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
        assertEquals("100%", text(overview, R.id.progressText));
        // With the plan finished, the same button starts it over without a dialog to answer:
        // progress drops to 0% and day one's Genesis 1-2 returns.
        overview.getView().findViewById(R.id.unsubButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        overview = (DailyReadingFragment2) reader.getSupportFragmentManager().findFragmentByTag("DAILY_READING");
        assertEquals("0%", text(overview, R.id.progressText));
        assertTrue(text(overview, R.id.todayProgress).contains("Genesis 1-2"));
    }
}
