/*
 * Drives the reader's notification loader against a local ContentServer and checks what it shows
 * and what it records. Each test starts a reader whose apkHostname session value points at the
 * server's port and runs the loader through load. It then clicks the shown views and reads the
 * seen flag back from the notifications database with seen. setUp and tearDown close every
 * BibleDatabase around each test, and appealDue seeds that database and the preferences so only
 * the donation appeal is due.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StandIn;
import org.zendalin.blb.StartHelper;

import app.prefs.PreferenceStore;
import server.ContentServer;

/** Job 23: in-app notifications and the donation appeal, from the reader's start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        // Closed before the server starts so the reader opens its databases anew instead of
        // reusing handles left from an earlier test.
        BibleDatabase.closeAll();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        BibleDatabase.closeAll();
    }

    /** The reader, pointed at the stand-in (the session value its loader reads). */
    private BibleReaderActivity start() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        // Set right after startApp and before any load, so every fetch the loader makes goes to
        // this server's port.
        reader.putSessionValue("apkHostname", "http://localhost:" + server.getPort() + "/");
        return reader;
    }

    /**
     * Returns the seen column of the row with this notificationId, or -1 when there is no such
     * row, so a missing row is told apart from an unseen one (0).
     */
    private int seen(BibleReaderActivity reader, int id) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "notifications");
        db.ensureOpen();
        try (Cursor c = db.database.rawQuery("SELECT seen FROM notifications WHERE notificationId=?", new String[]{Integer.toString(id)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Runs the loader as the reader's start does and waits until it has shown what it shows. */
    private void load(BibleReaderActivity reader) {
        NotificationLoader loader = new NotificationLoader(reader);
        // n0 starts the work; idleUntil then keeps running until s reports isShutdown, so what the
        // loader shows is in place before the test looks at the views.
        loader.n0();
        StartHelper.idleUntil(loader.s::isShutdown);
    }

    @Test
    public void aNewNotificationIsFetchedShownUntilClosedAndThenTheNextOne() {
        BibleReaderActivity reader = start();
        load(reader);
        // The one for an installed version (CSB) comes before the ones for every reader.
        assertEquals("The sample text of the CSB has new paragraph markers.",
                ((TextView) reader.findViewById(R.id.notification_content)).getText().toString());
        assertEquals("Update", ((TextView) reader.findViewById(R.id.notification_category)).getText().toString());
        // Closing marks notification 3 seen; the test waits for that write because it need not be
        // done when performClick returns.
        reader.findViewById(R.id.notification_close).performClick();
        StartHelper.idleUntil(() -> seen(reader, 3) == 1);

        // A second load skips the seen notification and shows the next one.
        load(reader);
        assertTrue(((TextView) reader.findViewById(R.id.notification_content)).getText().toString().startsWith("Welcome!"));
    }

    @Test
    public void aNotificationsLinkOpensItsPageWhereABrowserTakesIt() {
        BibleReaderActivity reader = start();
        load(reader);
        reader.findViewById(R.id.notification_button).performClick();
        // With no activity able to resolve the link, the click starts nothing.
        assertNull("no browser, no page", shadowOf(reader).getNextStartedActivity());

        // The link is app_notification_link with the notification id 3 appended; registering a
        // browser for exactly this intent lets the package manager resolve it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(reader.getString(R.string.app_notification_link) + 3));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(link, browser);
        reader.findViewById(R.id.notification_button).performClick();
        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(link.getData(), page.getData());
    }

    @Test
    public void theDonationAppealWaitsForItsDateAndFiveStartsRemindsInAWeekAndDonateOpensThePage() {
        BibleReaderActivity reader = start();
        PreferenceStore prefs = appealDue(reader);

        load(reader);
        // Taken just before the click: the stored reminder must lie more than six days of 86400000
        // ms, 518400000 ms in all, after this time.
        long clicked = System.currentTimeMillis();
        reader.findViewById(R.id.RemindMe).performClick();
        StartHelper.idleUntil(() -> reader.findViewById(R.id.RemindMe) == null);
        assertTrue(prefs.getLong(0L, "Donation_Appeal") > clicked + 6L * 86400000L);
        // Reminding later leaves the appeal unseen (0), so it can come back.
        assertEquals(0, seen(reader, 4));

        load(reader);
        // Donation_Appeal now lies in the future, so the appeal stays hidden.
        assertNull("not before its date", reader.findViewById(R.id.DonateNow));
        // The date is due again but the counter is 5, so the appeal still stays hidden; at 6 it
        // shows, so both conditions must hold.
        prefs.putLong(0L, "Donation_Appeal");
        prefs.putInt(5, "Donation_Appeal_Startup_Counter");
        load(reader);
        assertNull("not before the sixth start", reader.findViewById(R.id.DonateNow));

        prefs.putInt(6, "Donation_Appeal_Startup_Counter");
        load(reader);
        // Donate opens the app_donate page and marks the appeal seen (1).
        reader.findViewById(R.id.DonateNow).performClick();
        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(reader.getString(R.string.app_donate), page.getDataString());
        assertEquals(1, seen(reader, 4));
    }

    @Test
    public void donateWhereNoAppOpensTheLinkStillClosesTheAppeal() {
        BibleReaderActivity reader = start();
        appealDue(reader);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the donate click cannot open its link here.
        shadowOf(reader.getApplication()).checkActivities(true);

        load(reader);
        reader.findViewById(R.id.DonateNow).performClick();
        StartHelper.idleUntil(() -> reader.findViewById(R.id.DonateNow) == null);
        assertEquals(1, seen(reader, 4));
    }

    /** Notifications up to 3 were had and seen, so the stand-in sends only the appeal (4), which is due. */
    private static PreferenceStore appealDue(BibleReaderActivity reader) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "notifications");
        db.ensureOpen();
        db.database.execSQL("INSERT INTO notifications (notificationId, category, publishDate, unPublishDate, title, bibleVersionId, seen) VALUES (3, 3, 0, 0, 'seen', 3, 1)");
        PreferenceStore prefs = new PreferenceStore(reader);
        // 0 puts the appeal's date in the past and 6 meets the start count, so the appeal shows on
        // the first load.
        prefs.putLong(0L, "Donation_Appeal");
        prefs.putInt(6, "Donation_Appeal_Startup_Counter");
        return prefs;
    }
}
