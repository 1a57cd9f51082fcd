/*
 * Runs SQLCipherMigrate_v4 on databases laid out as an older install kept them, directly under
 * files/databases, and checks what ends up under files/databases/v4. The SQLv4MIGRATE counter in
 * the default preferences carries state between runs. The tests set it, and leave partly built v4
 * files, to act out earlier runs: 1 for a run that was cut off, 2 after a retry that failed, 0
 * after success. A highlight named Promises, added in setUp, marks the user's data; it is counted
 * after each migration to show it moved exactly once.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.BibleDatabase;

/** Job 30: the migration screen, started by its intent, on the plain databases of an older install. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A BibleDatabase left open by another test is closed before the files are laid down.
        BibleDatabase.closeAll();
        StartHelper.prepareDevice();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An older install kept its databases in files/databases; its highlights hold one of the user's own.
        for (String name : new String[]{"bibleText", "highlights", "history", "favorites", "notes"}) {
            // The bundled assets are copied to the old paths to serve as the databases found
            // before migration.
            FileUtils.copyInputStreamToFile(context.getAssets().open(name + ".blb"), old(name));
        }
        SQLiteDatabase highlights = SQLiteDatabase.openDatabase(old("highlights").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The bundled file has no Promises row, so a count of 1 in v4 can only come from this
        // insert being carried over.
        highlights.execSQL("INSERT INTO highlights (h_name, h_red, h_green, h_blue, h_alpha) VALUES ('Promises', '10', '20', '30', '40')");
        highlights.close();
    }

    @After
    public void tearDown() {
        BibleDatabase.closeAll();
    }

    private File old(String name) {
        return new File(context.getFilesDir(), "databases/" + name + ".blb");
    }

    private File v4(String name) {
        // The v4 copies sit in a v4 folder beside the old files.
        return new File(context.getFilesDir(), "databases/v4/" + name + ".blb");
    }

    private static SQLCipherMigrate_v4 start() {
        return Robolectric.buildActivity(SQLCipherMigrate_v4.class,
                new Intent(RuntimeEnvironment.getApplication(), SQLCipherMigrate_v4.class)).setup().get();
    }

    private int userHighlights() {
        // The database is opened read-only and closed in finally, so counting never leaves the
        // file open for a later start.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(v4("highlights").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM highlights WHERE h_name='Promises'", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void theMigrationMovesTheUserDataAndContinuesToTheApp() {
        SQLCipherMigrate_v4 screen = start();
        // The complete view turns visible when the migration ends, so the test idles until then.
        StartHelper.idleUntil(() -> screen.binding.completeView.getVisibility() == View.VISIBLE);
        assertEquals(1, userHighlights());
        assertTrue(v4("kjv").isFile());
        // The old highlights file is gone, so the data was moved and not only copied.
        assertFalse(old("highlights").exists());
        assertEquals(0, prefs.getInt("SQLv4MIGRATE", -1));
        screen.binding.continueButton.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainAppLauncher.class.getName(), next.getComponent().getClassName());
        // The continue click hands over to MainAppLauncher, and the completion flag is set by
        // then.
        assertTrue(prefs.getBoolean("SQLv4MIGRATE_COMPLETE", false));
    }

    @Test
    public void aFailedRetryClosesWithoutCompletingAndTheNextRetryCompletes() throws Exception {
        // The last migration was cut off (its counter stayed at 1), and the retry cannot copy bibleText.
        // It had begun the user's databases in v4 (copies cut off before any of their rows).
        prefs.edit().putInt("SQLv4MIGRATE", 1).putString("BIBLE_VERSION_01", "csb").commit();
        // Empty files act as user databases whose copy stopped before any rows.
        for (String name : new String[]{"highlights", "history", "favorites", "notes"}) {
            FileUtils.touch(v4(name));
        }
        // A directory at bibleText's v4 path makes copying bibleText fail.
        v4("bibleText").mkdirs();
        SQLCipherMigrate_v4 failed = start();
        // Read straight after start, before any idling, the status already shows sql_cipher_v4_04
        // for a run that begins with the counter at 1.
        assertEquals(context.getString(R.string.sql_cipher_v4_04), failed.binding.statusText.getText().toString());
        StartHelper.idleUntil(failed::isFinishing);
        assertEquals(View.GONE, failed.binding.completeView.getVisibility());
        // The failed retry raises the counter from 1 to 2 and finishes without showing the
        // complete view.
        assertEquals(2, prefs.getInt("SQLv4MIGRATE", 0));

        v4("bibleText").delete();
        SQLCipherMigrate_v4 retry = start();
        StartHelper.idleUntil(() -> retry.binding.completeView.getVisibility() == View.VISIBLE);
        assertEquals(0, prefs.getInt("SQLv4MIGRATE", -1));
        assertEquals(0, prefs.getInt("SQLv4MIGRATE_2", -1));
        // The chosen version csb is set back to kjv, whose v4 file the migration writes.
        assertEquals("kjv", prefs.getString("BIBLE_VERSION_01", ""));
        assertTrue(v4("bibleText").isFile());
        // The retry imported the user's databases again before it deleted the old ones.
        assertEquals(1, userHighlights());
        // The empty files left by the cut-off run now hold data.
        assertTrue(v4("notes").length() > 0 && v4("favorites").length() > 0 && v4("history").length() > 0);
        assertFalse(old("highlights").exists());
    }

    @Test
    public void aRetryAfterAFailureBeforeTheUserDataWasMovedStillMovesIt() {
        // The last migration was cut off before it began the user's databases in v4.
        prefs.edit().putInt("SQLv4MIGRATE", 1).commit();
        // With no v4 files at all, the counter alone marks this as a retry, and the user's
        // highlight must still arrive.
        SQLCipherMigrate_v4 retry = start();
        StartHelper.idleUntil(() -> retry.binding.completeView.getVisibility() == View.VISIBLE);
        assertEquals(1, userHighlights());
    }
}
