/*
 * Drives the settings screen through Robolectric the way a user would. Each test starts the app,
 * opens settings from its menu row, and flips preferences by tapping their list rows. It then
 * checks the saved preference values and what the reader does with them when the user goes back.
 * The dark-theme test records activity creation through lifecycle callbacks, because going back is
 * expected to bring up a new reader instance, and that new instance owns the page to inspect. The
 * other tests check the stylesheet file written under the files directory, the requested
 * orientation, and the enabling of the copy-format rows that depend on a switch.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

import app.prefs.PreferenceStore;

/** Job 20: the settings screen from the navigation menu; its changes saved and shown by the reader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by the lifecycle callback in the dark-theme test to the last reader created after
     * registration. It stays null until such a reader exists, which lets the wait tell the new
     * reader from the first one.
     */
    private BibleReaderActivity latest;

    /** Taps the preference with this key on the settings screen, as a user taps its row. */
    static void tapPreference(SettingsFragment settings, String key) {
        // Goes through the screen's root adapter and PreferenceScreen.onItemClick instead of
        // findPreference, so the same click handling as a real row tap runs: a switch toggles and
        // saves, and a list row opens its dialog. Every row with the key is clicked. An unknown
        // key clicks nothing, so only a later assertion reveals it.
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
    }

    @Test
    public void darkThemeIsSavedAndTheReaderComesBackDark() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        // Registered after the first reader already exists, so only activities created later are
        // recorded.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof BibleReaderActivity) latest = (BibleReaderActivity) a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        MenuRows.tap(reader, R.string.settingsSettings);
        SettingsFragment settings = (SettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("APPSETTINGS_VIEW");
        // getBoolean's default of false means this assertion passes only if the tap actually
        // stored true.
        tapPreference(settings, "DARK_THEME");
        assertTrue(new PreferenceStore(reader).prefs.getBoolean("DARK_THEME", false));
        reader.onHomeClick(new android.view.View(reader));
        // The reader that was started first never satisfies the wait, so this passes only once a
        // different reader instance has been created.
        StartHelper.idleUntil(() -> latest != null && latest != reader);
        BibleView bibleView = (BibleView) latest.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        WebView page = bibleView.getView().findViewById(R.id.web_view);
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The theme is read from the HTML loaded into the new reader's WebView, whose body tag
        // must carry the dark class.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body id=\"bodTag\" class=\"dark\">"));
    }

    @Test
    public void pageSwitchesAndTheOrientationApplyOnReturn() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        StartHelper.idleUntil(() -> shadowOf(bibleView.webView).getLastLoadDataWithBaseURL() != null);
        // The first page shows verse numbers, such as the span for 16. This makes the
        // hidden-number rule checked later a real change.
        assertTrue(shadowOf(bibleView.webView).getLastLoadDataWithBaseURL().data.contains("<span class=\"vNum\">16</span>"));
        MenuRows.tap(reader, R.string.settingsSettings);
        SettingsFragment settings = (SettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("APPSETTINGS_VIEW");
        tapPreference(settings, "RED_LETTER");
        tapPreference(settings, "VERSE_NUMS");
        tapPreference(settings, "PORTRAIT_LANDSCAPE");
        // The row's list: a tap on Landscape picks it, and the list closes as it does on a device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reader.onHomeClick(new android.view.View(reader));
        // Idling lets the return from settings finish, including writing appcache.css.
        shadowOf(Looper.getMainLooper()).idle();
        String css = FileUtils.readFileToString(new File(reader.getFilesDir(), "html/assets/css/appcache.css"), StandardCharsets.UTF_8);
        // The stylesheet must switch off red-letter colouring (color: inherit) and hide verse
        // numbers. The whole file is passed as the failure message, so a mismatch shows its
        // contents.
        assertTrue(css, css.contains(".rl, body.dark .rl { color: inherit; }") && css.contains(".vNum { display: none; }"));
        assertFalse(css.contains("a.ftnt"));
        // The list choice at index 2 must land as landscape on the same reader instance, with no
        // new activity looked up.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void theCustomCopyFormatSwitchEnablesItsTwoChoices() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        MenuRows.tap(reader, R.string.settingsSettings);
        SettingsFragment settings = (SettingsFragment) reader.getSupportFragmentManager().findFragmentByTag("APPSETTINGS_VIEW");
        // Reads the switch's current state rather than assuming a default, so the test holds
        // whichever way the default is set.
        boolean on = ((android.preference.SwitchPreference) settings.findPreference("COPY_ORDER")).isChecked();
        // The dependent rows are enabled exactly when the switch is on.
        assertEquals(on, settings.findPreference("CO_PARAGRAPH").isEnabled());
        tapPreference(settings, "COPY_ORDER");
        // Using the old state as getBoolean's default makes the assertion fail if nothing was
        // saved.
        assertEquals(!on, new PreferenceStore(reader).prefs.getBoolean("COPY_ORDER", on));
        assertEquals(!on, settings.findPreference("CO_PARAGRAPH").isEnabled());
        // Both dependent rows follow the switch right after the tap, with no screen reload.
        assertEquals(!on, settings.findPreference("CO_NUM_DELIMS").isEnabled());
    }
}
