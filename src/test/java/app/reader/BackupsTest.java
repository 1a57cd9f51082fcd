/*
 * Tests the backup screen reached from the navigation menu: creating a backup file, exporting it
 * to a folder the user picks, deleting, importing, and restoring with or without merge options.
 * Helpers stand in for user gestures and for the system document picker, whose result is fed back
 * through Robolectric's activity shadow. Databases are reached through BibleDatabase instances,
 * which are opened with ensureOpen before their raw database is queried. Most steps idle the main
 * looper or wait with idleUntil, because the screen does its work in posted or background tasks.
 */
package app.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 14: backups, from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    @Before
    public void newProcess() {
        // Each test must start as if in a new process: open database instances are dropped and the
        // remembered last history entry is cleared, so nothing carries over between tests.
        BibleDatabase.closeAll();
        HistoryManager.lastHistoryEntry = null;
    }

    static int notes(BibleReaderActivity reader, String title) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "notes");
        db.ensureOpen();
        // Counts the rows whose title matches exactly; the cursor is closed before returning, so
        // repeated counts do not leak cursors.
        Cursor c = db.database.rawQuery("SELECT count(*) FROM notes WHERE noteTitle=?", new String[]{title});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static View row(BackupFragment screen, int position) {
        ListView list = screen.listView;
        // A fresh row view is built from the adapter each time, with no view to recycle, so its
        // contents reflect the current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses a row, as selecting a backup is done. */
    static void select(BackupFragment screen, int position) {
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, row(screen, position), position, 0);
    }

    /** Hands the picker's answer back to the screen, as Android does when the picker closes. */
    static void pick(BibleReaderActivity reader, Intent answer) {
        // The screen must already have started an activity for a result; the request taken here is
        // the one that gets answered.
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Idling lets the screen finish handling the answer before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createExportDeleteImportAndRestoreADeletedNote() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000016, "Kept", "a note to keep");
        BackupFragment screen = (BackupFragment) HighlightsTest.openFromMenu(reader, R.string.backups, "APP_BACKUP");
        // A fresh screen shows status 0 and no backups.
        assertEquals(0, screen.status);
        assertEquals(0, screen.backups.size());

        // create: the file is in files/backups and listed
        screen.binding.firstButton.performClick();
        // Creation runs asynchronously, so the test waits for the list to hold the new backup.
        StartHelper.idleUntil(() -> screen.backups.size() == 1);
        String name = screen.backups.get(0).path;
        File backup = new File(reader.getFilesDir(), "backups/" + name);
        assertTrue(BibleBackupAgent.isBackupFile(backup));
        assertEquals(name, ((TextView) row(screen, 0).findViewById(R.id.ls_lt)).getText().toString());
        // Once a backup exists, the title asks for a selection, and the icon and fourth button
        // appear.
        assertEquals(reader.getString(R.string.bu_rs_select), screen.binding.titleText.getText().toString());
        assertEquals(View.VISIBLE, screen.binding.iconImage.getVisibility());
        assertEquals(View.VISIBLE, screen.binding.fourthButton.getVisibility());

        // export the selected backup to a folder the user picks
        File folder = new File(reader.getCacheDir(), "picked");
        // The provider serves this cache folder as a document tree, so the export lands in a real
        // file that can be compared byte for byte.
        Uri tree = FolderDocumentsProvider.serve(folder);
        select(screen, 0);
        // Selecting a row by long press is what reveals the export button.
        assertEquals(View.VISIBLE, screen.binding.thirdButton.getVisibility());
        screen.binding.thirdButton.performClick();
        pick(reader, new Intent().setData(tree));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(folder, name).toPath()));

        // delete the selected backup
        screen.binding.secondButton.performClick();
        // Deletion asks for confirmation; the positive button is pressed, then the looper is idled
        // so the delete and the list refresh run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!backup.exists());
        assertEquals(0, screen.adapter.getCount());

        // import it back from the folder
        screen.binding.fourthButton.performClick();
        // The document URI names the exported copy, which is still in the picked folder after the
        // delete.
        pick(reader, new Intent().setData(FolderDocumentsProvider.document(name)));
        assertTrue(backup.exists());
        assertEquals(1, screen.adapter.getCount());
        // The confirmation message is the one for a single imported backup.
        assertEquals(reader.getString(R.string.bu_import_one), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // restore settings: automatic backups off
        screen.binding.iconImage.performClick();
        // The icon opens the restore-options dialog; its autosave switch is then toggled off, and
        // the default of true makes the check fail unless false was saved.
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.appAutoSave).performClick();
        assertTrue(!new app.prefs.PreferenceStore(reader).prefs.getBoolean("APP_AUTOSAVE", true));
        // Touching the dialog's outer container dismisses it, and two seconds of idling let its
        // delayed work finish before the restore.
        reader.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
                .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // restore the backup: the deleted note is back
        BibleDatabase notes = BibleDatabase.getInstance(reader, "notes");
        notes.ensureOpen();
        // The note is deleted straight from the table, so only the restore can bring it back.
        notes.database.delete("notes", "noteTitle=?", new String[]{"Kept"});
        assertEquals(0, notes(reader, "Kept"));
        // A plain click on the row opens the restore prompt with its restore button.
        screen.listView.performItemClick(row(screen, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.restoreButton).performClick();
        // The backup manager drops its activity when the restore finishes, which marks the end of
        // the background work.
        StartHelper.idleUntil(() -> screen.backupManager.activity == null);
        assertEquals(1, notes(reader, "Kept"));
        // the backup's settings are back too
        assertTrue(new app.prefs.PreferenceStore(reader).prefs.getBoolean("APP_AUTOSAVE", false));
    }

    static net.zetetic.database.sqlcipher.SQLiteDatabase open(BibleReaderActivity reader, String name) {
        BibleDatabase db = BibleDatabase.getInstance(reader, name);
        db.ensureOpen();
        return db.database;
    }

    static int count(BibleReaderActivity reader, String name, String sql, String... args) {
        // Runs a single-value count query against the named database and closes the cursor after
        // reading the first column.
        Cursor c = open(reader, name).rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void restoreWithTheMergeSwitchesBringsBackDeletedRowsOnce() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000016, "Gone", "deleted after the backup");
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000017, "Stays", "still there");
        BibleDatabase.getInstance(reader, "favorites").addFavorite(1000016, 1);
        BibleDatabase.getInstance(reader, "favorites").addFavorite(1000017, 1);
        BibleDatabase.getInstance(reader, "highlights").setHighlight(1000016, 2);
        BibleDatabase.getInstance(reader, "highlights").setHighlight(1000017, 2);
        // The history rows are inserted by SQL with distinct timestamps, one per title, to match
        // the two notes, favorites and highlights.
        open(reader, "history").execSQL("INSERT INTO history (title, bibleID, timestamp, eventType, link, scrollTo) VALUES ('Gone', 1000016, 1, 0, 'a', 0), ('Stays', 1000017, 2, 0, 'b', 0)");
        BackupFragment screen = (BackupFragment) HighlightsTest.openFromMenu(reader, R.string.backups, "APP_BACKUP");
        screen.binding.firstButton.performClick();
        StartHelper.idleUntil(() -> screen.backups.size() == 1);

        // After the backup, each kind loses the row tied to "Gone" or verse 1000016; the highlight
        // is cleared by setting it to 0.
        open(reader, "notes").delete("notes", "noteTitle=?", new String[]{"Gone"});
        open(reader, "favorites").delete("favorites", "bibleID=?", new String[]{"1000016"});
        BibleDatabase.getInstance(reader, "highlights").setHighlight(1000016, 0);
        open(reader, "history").delete("history", "title=?", new String[]{"Gone"});
        // the four switches in the restore-options dialog
        screen.binding.iconImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each switch is clicked once, turning on merging for notes, favorites, highlights and
        // history.
        for (int id : new int[]{R.id.restoreNotes, R.id.restoreFavorites, R.id.restoreHighlights, R.id.restoreHistory}) {
            reader.findViewById(id).performClick();
        }
        reader.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
                .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        screen.listView.performItemClick(row(screen, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.restoreButton).performClick();
        StartHelper.idleUntil(() -> screen.backupManager.activity == null);

        // Every title and verse must appear exactly once: deleted rows come back, and rows that
        // were never deleted are not duplicated.
        for (String title : new String[]{"Gone", "Stays"}) {
            assertEquals(1, count(reader, "notes", "SELECT count(*) FROM notes WHERE noteTitle=?", title));
            assertEquals(1, count(reader, "history", "SELECT count(*) FROM history WHERE title=?", title));
        }
        for (String verse : new String[]{"1000016", "1000017"}) {
            assertEquals(1, count(reader, "favorites", "SELECT count(*) FROM favorites WHERE bibleID=?", verse));
            assertEquals(1, count(reader, "highlights", "SELECT count(*) FROM h_entries WHERE bibleID=? AND highlight_id=2", verse));
        }
        // The highlights table must end with exactly four rows that have a positive id.
        assertEquals(4, count(reader, "highlights", "SELECT count(*) FROM highlights WHERE _id>0"));
    }

    @Test
    public void importRefusesAFileThatIsNotABackupAndCancelRestoresNothing() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BackupFragment screen = (BackupFragment) HighlightsTest.openFromMenu(reader, R.string.backups, "APP_BACKUP");
        File folder = new File(reader.getCacheDir(), "picked");
        FolderDocumentsProvider.serve(folder);
        // The file has a backup-like name but plain-text content, so the check must rest on the
        // content, not the name.
        Files.write(new File(folder, "1700000000000.abc_backup.blb").toPath(), "not a backup".getBytes());

        screen.binding.fourthButton.performClick();
        pick(reader, new Intent().setData(FolderDocumentsProvider.document("1700000000000.abc_backup.blb")));
        // The rejection is reported with the zero-imports message.
        assertEquals(reader.getString(R.string.bu_import_zero), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is left behind: no file in the backups folder, and the imports staging folder is
        // empty.
        assertEquals(0, new File(reader.getFilesDir(), "backups").listFiles(File::isFile).length);
        assertEquals(0, new File(reader.getFilesDir(), "backups/imports").list().length);

        // a backup whose restore is cancelled changes nothing
        screen.binding.firstButton.performClick();
        StartHelper.idleUntil(() -> screen.backups.size() == 1);
        // The note is written after the backup, so a completed restore would remove it.
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000016, "Later", "written after the backup");
        screen.listView.performItemClick(row(screen, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must leave the screen not loading and the later note in place.
        reader.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(!screen.loading);
        assertEquals(1, notes(reader, "Later"));
    }
}
