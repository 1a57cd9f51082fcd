/*
 * Exercises the manage-Bibles screen reached from the reader's navigation menu, with a
 * ServerReader supplying the activity, its controller and a server whose purchases the tests
 * switch on and off. Helpers find a version's row by scrolling the tab's RecyclerView, drag rows
 * with touch events, read the Versions table and the reader's session store, and finish a download
 * by copying the server file to the DownloadManager request's destination before setting its
 * status. Results are checked in database columns, files under databases/v4, preferences and the
 * page last loaded into the BibleView's WebView. Each test builds a new ServerReader and closes
 * its controller and server afterwards.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;


/** Job 15, manage Bibles: from the navigation menu of the reader, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageBiblesTest {
    private ServerReader app;
    private BibleReaderActivity reader;

    @Before
    public void start() throws Exception {
        // Building a ServerReader starts the app against its server; the first test relies on one
        // check-in having happened by then.
        app = new ServerReader();
        reader = app.reader;
    }

    @After
    public void stop() {
        app.controller.close();
        app.server.stop();
    }

    private ManageBiblesFragment2 openMyBibles() {
        // Taps My Bibles in the menu, then finds the fragment by its MANAGE_BIBLES tag.
        app.openFromMenu(R.string.my_bibles);
        return (ManageBiblesFragment2) reader.getSupportFragmentManager().findFragmentByTag("MANAGE_BIBLES");
    }

    private static Fragment tab(ManageBiblesFragment2 screen, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds a tab without going through the adapter.
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.quicknav_pager + ":" + position);
    }

    /** The row of a version in a tab's list, scrolled into view. */
    private VersionViewHolder row(Fragment tab, String version) {
        RecyclerView rows = ((DragListView) tab.getView().findViewById(R.id.mb_list)).getRecyclerView();
        // Waits for the list to fill before walking it.
        StartHelper.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Only bound rows have a view holder, so each position is scrolled into view and the
            // looper is run before the holder is looked up.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            VersionViewHolder holder = (VersionViewHolder) rows.findViewHolderForAdapterPosition(i);
            // Matches against the holder's label, so callers pass the label's lower-case form such
            // as nlt.
            if (version.equals(holder.label)) {
                return holder;
            }
        }
        // Reached when no row's label matches.
        throw new AssertionError("no row " + version);
    }

    private static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Subtracts the view's on-screen origin to turn screen coordinates into the view's own;
        // the down time and meta state are both 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs the posted work after every event, so the drag library handles each move before the
        // next one arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a row by its handle onto the row of another version, as a finger does. */
    private void drag(Fragment tab, String version, String onto) {
        DragListView list = tab.getView().findViewById(R.id.mb_list);
        View target = row(tab, onto).itemView;
        // The drag starts from the row's move_vertical handle, the spot a finger would press.
        View handle = row(tab, version).itemView.findViewById(R.id.move_vertical);
        int[] from = new int[2];
        handle.getLocationOnScreen(from);
        // Starts at the centre of the handle.
        float x = from[0] + handle.getWidth() / 2f;
        float y = from[1] + handle.getHeight() / 2f;
        int[] to = new int[2];
        target.getLocationOnScreen(to);
        // Ends a quarter of the way down the target row.
        float endY = to[1] + target.getHeight() / 4f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten equal steps: for y=100 and endY=300 the moves go to 120, 140 and so on up to 300.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10);
        }
        touch(list, MotionEvent.ACTION_UP, x, endY);
        // Two seconds of looper time let delayed work after the drop run before the order is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private BibleVersion stored(String version) {
        // The session keeps a map from version label to BibleVersion under bibleStore.
        return (BibleVersion) ((LinkedHashMap) reader.getSessionValue("bibleStore")).get(version);
    }

    private String versionsColumn(String version, String column) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "bibleText");
        db.ensureOpen();
        // The version is bound as a parameter but the column name is pasted in, so callers pass a
        // literal column; the result is null when no row has that versionShort.
        try (Cursor c = db.database.rawQuery("SELECT " + column + " FROM Versions WHERE versionShort = ?", new String[] {version})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String page() {
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // Returns an empty string until the web view has received data, so contains checks simply
        // fail while a wait is polling.
        return shadowOf(bibleView.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(bibleView.webView).getLastLoadDataWithBaseURL().data;
    }

    private File file(String version) {
        // Installed versions are kept as <label>.blb under databases/v4 in the app's files
        // directory.
        return new File(reader.getFilesDir(), "databases/v4/" + version + ".blb");
    }

    /** The download a row's icon asked for, finished as DownloadManager finishes it. */
    private void download(Fragment tab, String version, int status) throws Exception {
        // Tapping the download icon opens a Download Bible dialog; confirming it marks the version
        // as downloading in Versions.
        row(tab, version).downloadView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download Bible", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", versionsColumn(version.toUpperCase(), "isDownloading"));
        // Takes the first id in the Downloads preference set, which must hold only this download;
        // a handled download empties the set, so a second call again finds only its own id.
        long id = Long.parseLong(reader.settings.prefs.getStringSet("Downloads", null).iterator().next());
        DownloadManager.Request request = shadowOf(reader.downloadManager).getRequest(id);
        // On success the file is read from the request's URI on the server and written to its
        // destination, with the parent folders created first.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // DownloadManager fetches the file from the server into the request's destination.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                File to = new File(shadowOf(request).getDestination().getPath());
                to.getParentFile().mkdirs();
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Sets the status the app reads when it checks the download.
        shadowOf(request).setStatus(status);
        // The user comes back to the app, which reads the finished download's row.
        app.controller.pause().resume();
        // The app clears isDownloading whatever the outcome, so this wait serves both success and
        // failure.
        StartHelper.idleUntil(() -> "0".equals(versionsColumn(version.toUpperCase(), "isDownloading")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuOpensTheTabsAndTheCatalogueFromTheServerMakesABoughtVersionDownloadable() {
        // ServerReader's startup has already made one check-in to the server.
        assertEquals(1, app.server.checkIns.size());
        // Marked as bought before the screen opens, so the catalogue sync reports the purchase.
        app.server.setPurchased("nlt", true);
        ManageBiblesFragment2 screen = openMyBibles();
        // The strip is the first child of the tabs view, and its children are the tab labels.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Primary", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Parallel", ((TextView) strip.getChildAt(1)).getText().toString());
        // Waits until the sync has written the purchase to Versions and the session's BibleVersion
        // for nlt reports right-to-left.
        StartHelper.idleUntil(() -> "1".equals(versionsColumn("NLT", "isPurchased")));
        StartHelper.idleUntil(() -> stored("nlt").isRightToLeft());
        Fragment primary = tab(screen, 0);
        // A bought version gains a visible download icon once the list redraws.
        StartHelper.idleUntil(() -> row(primary, "nlt").downloadView.getVisibility() == View.VISIBLE);
        // The NKJV costs money and was not bought: it stays online only.
        assertEquals("0", versionsColumn("NKJV", "isPurchased"));
        assertEquals(View.GONE, row(primary, "nkjv").downloadView.getVisibility());
        // CSB shows a trash icon, so it can be removed.
        assertEquals(View.VISIBLE, row(primary, "csb").trashView.getVisibility());
    }

    @Test
    public void thePrimaryVersionIsChosenAndReorderedAndTheReaderShowsIt() {
        Fragment primary = tab(openMyBibles(), 0);
        // Tapping a row in the primary tab stores it as BIBLE_VERSION_01, and the reader then
        // reloads its page in that version.
        row(primary, "csb").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("csb", reader.settings.getString("BIBLE_VERSION_01", null));
        StartHelper.idleUntil(() -> page().contains("[Sample text of the project] John 3:16."));

        // Dragging csb onto kjv puts CSB first and shifts the others down, giving CSB 1, KJV 2,
        // NKJV 3, NLT 4.
        drag(primary, "csb", "kjv");
        StartHelper.idleUntil(() -> "1".equals(versionsColumn("CSB", "displayOrder")));
        assertEquals("2", versionsColumn("KJV", "displayOrder"));
        assertEquals("3", versionsColumn("NKJV", "displayOrder"));
        assertEquals("4", versionsColumn("NLT", "displayOrder"));
    }

    @Test
    public void theParallelVersionIsChosenReorderedAndTurnedOff() {
        ManageBiblesFragment2 screen = openMyBibles();
        ((ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The tap on the second tab label switches the pager; two seconds let the page change
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ManageBiblesFragment3 parallel = (ManageBiblesFragment3) tab(screen, 1);
        // Picking a row in the parallel tab turns parallel on and stores the version as
        // BIBLE_VERSION_02.
        row(parallel, "nlt").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parallel.parallelCheckBox.isChecked());
        assertEquals("nlt", reader.settings.getString("BIBLE_VERSION_02", null));
        // The online NLT comes from the server, beside the KJV.
        StartHelper.idleUntil(() -> page().contains("God loved the people of the world"));
        // parallelRt is in the page while the parallel pane shows, and the wait at the end checks
        // that it is gone after parallel is turned off.
        assertTrue(page().contains("parallelRt"));

        // The drag changes the order the same way in this tab: NKJV goes to 1 and KJV to 2.
        drag(parallel, "nkjv", "kjv");
        StartHelper.idleUntil(() -> "1".equals(versionsColumn("NKJV", "displayOrder")));
        assertEquals("2", versionsColumn("KJV", "displayOrder"));

        parallel.parallelCheckBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true makes this fail if nothing was written, so it proves the unchecked
        // box stored false.
        assertFalse(reader.settings.getBoolean("BIBLE_PARALLEL", true));
        StartHelper.idleUntil(() -> !page().contains("parallelRt"));
    }

    @Test
    public void theInfoPopupShowsTheVersion() {
        Fragment primary = tab(openMyBibles(), 0);
        row(primary, "csb").moreInfoView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found through its install_info view in the decor view, and the parent of
        // that view holds the other fields.
        View info = (View) reader.getWindow().getDecorView().findViewById(R.id.install_info).getParent();
        assertEquals("CSB", ((TextView) info.findViewById(R.id.version_short)).getText().toString());
        assertEquals("Christian Standard Bible", ((TextView) info.findViewById(R.id.version_long)).getText().toString());
        assertEquals("English", ((TextView) info.findViewById(R.id.language_long)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.install_info).getVisibility());
        // The size is grouped by DecimalFormat in the default locale, so a 1234567-byte file reads
        // 1,234,567 bytes under an English locale.
        assertEquals(new java.text.DecimalFormat("###,###").format(file("csb").length()) + " bytes",
                ((TextView) info.findViewById(R.id.file_long)).getText().toString());
    }

    @Test
    public void removingAVersionDeletesItsFileAndTheKjvStays() {
        Fragment primary = tab(openMyBibles(), 0);
        row(primary, "csb").trashView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the version in upper case.
        assertEquals("Remove the CSB Bible?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file is deleted and Versions marks CSB as not installed before the toast appears.
        assertFalse(file("csb").exists());
        assertEquals("0", versionsColumn("CSB", "isInstalled"));
        assertEquals("The Bible was removed.", ShadowToast.getTextOfLatestToast());
        // The version-list sync that follows offers it online again.
        StartHelper.idleUntil(() -> "1".equals(versionsColumn("CSB", "isOnline")));

        // The KJV has no trash icon.
        assertEquals(View.GONE, row(primary, "kjv").trashView.getVisibility());
    }

    @Test
    public void aCompletedDownloadInstallsTheVersionAndAFailedOneLeavesItOnline() throws Exception {
        app.server.setPurchased("nlt", true);
        app.server.setPurchased("nkjv", true);
        ManageBiblesFragment2 screen = openMyBibles();
        // Waits for both purchases to reach the session store before any icon is tapped.
        StartHelper.idleUntil(() -> stored("nlt").isRightToLeft() && stored("nkjv").isRightToLeft());
        Fragment primary = tab(screen, 0);

        download(primary, "nlt", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("1", versionsColumn("NLT", "isInstalled"));
        assertEquals("0", versionsColumn("NLT", "isOnline"));
        // The file has content, so the copy in download reached the place the app installs from.
        assertTrue(file("nlt").length() > 0);
        assertFalse(stored("nlt").isSelected());
        // The handled download has been removed from the Downloads preference.
        assertTrue(reader.settings.prefs.getStringSet("Downloads", null).isEmpty());

        // A failed download leaves no file and keeps the version online.
        download(primary, "nkjv", DownloadManager.STATUS_FAILED);
        assertEquals("0", versionsColumn("NKJV", "isInstalled"));
        assertEquals("1", versionsColumn("NKJV", "isOnline"));
        assertFalse(file("nkjv").exists());
    }

    @Test
    public void aVersionNoLongerPurchasedIsUninstalledAtTheNextSync() throws Exception {
        app.server.setPurchased("nlt", true);
        ManageBiblesFragment2 screen = openMyBibles();
        StartHelper.idleUntil(() -> stored("nlt").isRightToLeft());
        download(tab(screen, 0), "nlt", DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(file("nlt").exists());

        // The server now reports nlt as not bought.
        app.server.setPurchased("nlt", false);
        View home = new View(reader);
        home.setTag("HOME");
        // A plain View tagged HOME is passed as the tapped view to return the reader home.
        reader.onHomeClick(home);
        shadowOf(Looper.getMainLooper()).idle();
        openMyBibles();
        // Reopening the screen starts the next sync, which uninstalls the version and deletes its
        // file.
        StartHelper.idleUntil(() -> "0".equals(versionsColumn("NLT", "isInstalled")));
        assertFalse(file("nlt").exists());
    }
}
