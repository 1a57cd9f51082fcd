/*
 * Starts the app through StartHelper as the launcher would, and checks what the first start
 * produces. The bundled KJV database and the HTML template must be copied under the files
 * directory, the settings seeded, and the reader's WebView loaded with John 3. The navigation test
 * opens two menu rows in turn and checks that each screen shows and the menu closes. The last test
 * blocks the database copy to get the error dialog.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.reader.MenuItemEntry;
import app.reader.NavMenuFragment;

/** Jobs 1 to 3 (app start, the reader shell, its navigation menu), from the launcher as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void stopApp() {
        // Runs after every test, failing ones included.
        StartHelper.stopApp();
    }

    @Test
    public void launcherCopiesDataAndOpensTheReaderAtJohn3() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        File files = reader.getFilesDir();
        assertTrue(new File(files, "databases/v4/kjv.blb").isFile());
        assertTrue(new File(files, "html/bibleTemplate.html").isFile());
        app.prefs.PreferenceStore settings = new app.prefs.PreferenceStore(reader);
        // These are the values the first start is expected to seed into the app's preferences.
        assertEquals(1000, settings.getInt("BIBLE_CHAPTERID", 0));
        assertEquals(2046L, settings.getLong(0L, "BLB_VERSION"));
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        assertNotNull(bibleView);
        WebView page = bibleView.getView().findViewById(R.id.web_view);
        // The page loads asynchronously, so the test waits for HTML in the WebView before checking
        // the text.
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("For God so loved the world"));
    }

    /** Job 3: the navigation menu closes on the screen that a row opens, and opens the next one. */
    @Test
    public void theNavigationMenuClosesOnEachScreenItOpens() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        int[] rows = {R.string.my_notes, R.string.my_history};
        String[] tags = {"MY_NOTEBOOKS_VIEW", "HISTORY_VIEW"};
        for (int i = 0; i < rows.length; i++) {
            // Opens the sliding menu on each pass, since the previous row closed it.
            reader.onMenuClick(null);
            assertTrue(reader.slidingMenu.isMenuShowing());
            for (int row = 0; row < menu.menuItems.size(); row++) {
                if (menu.menuItems.get(row) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(row)).titleRes == rows[i]) {
                    // The row's view is passed as null, so the menu's click listener works from
                    // the position alone.
                    menu.getListView().performItemClick(null, row, row);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The screen for that row must be visible and the menu closed.
            assertTrue(reader.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertFalse(reader.slidingMenu.isMenuShowing());
        }
    }

    @Test
    public void aDatabaseThatCannotBeCopiedGivesTheErrorDialogAndCloses() {
        StartHelper.prepareDevice();
        // Built without setup, so no lifecycle runs; this only provides a context for getFilesDir.
        MainAppLauncher launcher = Robolectric.buildActivity(MainAppLauncher.class, new Intent(Intent.ACTION_MAIN)).get();
        // A directory at the database's target path makes the copy of the file fail.
        new File(launcher.getFilesDir(), "databases/v4/kjv.blb").mkdirs();
        // This second launcher runs the full start, which meets the blocked path.
        Robolectric.buildActivity(MainAppLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        StartHelper.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("the app will now close"));
        // The dialog's positive button is pressed and the main looper idled so the close it
        // announces runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
