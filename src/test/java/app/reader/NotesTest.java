/*
 * Drives notebooks and notes through the reader's UI under Robolectric: the notebook list opened
 * from the menu, a notebook's notes list, the note editor and the verse-tap menu. Static helpers
 * tap menu rows, fill and confirm the latest AlertDialog, pick popup-menu items, lay out
 * RecyclerView rows, and read a database back as text with "a,b;" per row, so assertions compare
 * whole results. Most steps end by idling the main looper because taps post their work, and waits
 * on list sizes use StartHelper.idleUntil because data loads finish later. Each test starts the
 * app itself, and stopApp stops it afterwards.
 */
package app.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 10: notebooks and notes, reached through the navigation menu of the reader. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Each test is a fresh start of the app: the databases of an earlier test's files are not kept open. */
    @Before
    public void freshProcess() {
        BibleDatabase.closeAll();
    }

    @After
    public void stopApp() {
        StartHelper.stopApp();
    }

    /**
     * Runs everything posted to the main looper; called after each UI action.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Opens the navigation menu by its action-bar icon and taps the row titled titleRes. */
    static void openFromMenu(BibleReaderActivity reader, int titleRes) {
        // Tapping the action-bar menu icon shows the navigation fragment tagged MENU_NAV.
        reader.findViewById(R.id.abs_sld_menu).performClick();
        idle();
        NavMenuFragment nav = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = nav.getListView();
        // Only MenuItemEntry rows carry a titleRes, so other entries are skipped.
        for (int i = 0; i < nav.menuItems.size(); i++) {
            if (nav.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) nav.menuItems.get(i)).titleRes == titleRes) {
                // The adapter builds the row's view, and i is passed as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    /** Types text into the latest dialog's field and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickItem(int index) {
        // Clicks an entry of a list dialog, such as the notebook chooser shown for copy or move.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Taps a popup menu item of the latest popup. */
    static void popupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, as tapping that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    static View row(RecyclerView list, int position) {
        // A 480x800 measure and layout pass binds the view holders; without it
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    static String query(BibleReaderActivity reader, String sql, String... args) {
        // Uses the notes database unless a caller names another.
        return query(reader, "notes", sql, args);
    }

    /** The rows of a query on one of the app's databases, as "a,b;" per row. */
    static String query(BibleReaderActivity reader, String database, String sql, String[] args) {
        BibleDatabase db = BibleDatabase.getInstance(reader, database);
        db.ensureOpen();
        Cursor c = db.database.rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            // Joins columns with commas and ends each row with a semicolon, so rows (Sermons,1)
            // and (My Notes,2) give Sermons,1;My Notes,2;. No rows give an empty string, and a
            // null column appends null.
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
            out.append(";");
        }
        c.close();
        return out.toString();
    }

    static NotebookListFragment notebooks(BibleReaderActivity reader, int count) {
        NotebookListFragment f = (NotebookListFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTEBOOKS_VIEW");
        // Waits until the fragment's loaded notebooks reach the expected count.
        StartHelper.idleUntil(() -> f.notebooks.size() == count);
        return f;
    }

    @Test
    public void notebooksAreAddedRenamedReorderedAndRemovedFromTheMenu() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_notes);
        // A fresh install has one notebook, My Notes.
        NotebookListFragment list = notebooks(reader, 1);
        list.getView().findViewById(R.id.addNotebook).performClick();
        answer("Sermons");
        notebooks(reader, 2);
        // The new notebook goes first: Sermons gets displayOrder 1 and My Notes moves to 2.
        assertEquals("Sermons,1;My Notes,2;", query(reader, "SELECT notebook_name, displayOrder FROM notebooks ORDER BY displayOrder"));
        RecyclerView rows = ((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView();
        assertEquals("Sermons", rowText(row(rows, 0), R.id.notebookTitle));
        // The bracketed number is the notebook's note count.
        assertEquals("(0)", rowText(row(rows, 0), R.id.cCount));

        // The row's options icon opens a popup whose rename item asks for a new name.
        row(rows, 0).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.rename_notebook);
        answer("Talks");
        StartHelper.idleUntil(() -> "Talks".equals(rowText(row(rows, 0), R.id.notebookTitle)));

        // The library moves the row in the adapter's list while it is dragged, then reports the drop.
        DragListView.DragListListener drag = ReflectionHelpers.getField(list.getView().findViewById(R.id.notebook_list_main), "mDragListListener");
        // The listener was taken from DragListView's private mDragListListener field; the adapter
        // move comes first so the drop is reported on the list as it looks after the move.
        list.adapter.changeItemPosition(0, 1);
        drag.onItemDragEnded(0, 1);
        idle();
        // After the drop My Notes is 1 and Talks is 2.
        assertEquals("My Notes,1;Talks,2;", query(reader, "SELECT notebook_name, displayOrder FROM notebooks ORDER BY displayOrder"));
        StartHelper.idleUntil(() -> "Talks".equals(rowText(row(rows, 1), R.id.notebookTitle)));

        // A long press on a notebook row asks to delete it, and confirming removes it.
        row(rows, 1).performLongClick();
        confirm();
        notebooks(reader, 1);
        assertEquals("My Notes,1;", query(reader, "SELECT notebook_name, displayOrder FROM notebooks ORDER BY displayOrder"));
    }

    static MyNotesFragment notes(BibleReaderActivity reader, int count) {
        MyNotesFragment f = (MyNotesFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTES_VIEW");
        // Requires the adapter to exist, to be attached to the list and to hold count rows,
        // because the list is filled after the notes load.
        StartHelper.idleUntil(() -> f.adapter != null && f.listView.getAdapter() == f.adapter && f.adapter.getCount() == count);
        return f;
    }

    static View noteRow(MyNotesFragment f, int position) {
        // Builds the row view fresh from the adapter; this list has no header offset.
        return f.adapter.getView(position, null, f.listView);
    }

    static NoteEditorFragment editor(BibleReaderActivity reader) {
        return (NoteEditorFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTES_EDIT_VIEW");
    }

    @Test
    public void notesAreAddedOpenedCopiedMovedAndDeletedInANotebook() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_notes);
        NotebookListFragment list = notebooks(reader, 1);
        list.getView().findViewById(R.id.addNotebook).performClick();
        answer("Sermons");
        notebooks(reader, 2);
        RecyclerView rows = ((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView();
        // Row 1 is My Notes, because Sermons was placed at row 0 when it was added.
        row(rows, 1).performClick();
        idle();
        MyNotesFragment notes = notes(reader, 0);
        // An empty notebook shows the emptyList view.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.emptyList).getVisibility());

        reader.findViewById(R.id.addNewNote).performClick();
        idle();
        NoteEditorFragment editor = editor(reader);
        // The editor names the notebook the note belongs to.
        assertEquals("My Notes", ((TextView) editor.getView().findViewById(R.id.notebook)).getText().toString());
        editor.titleEdit.setText("Grace");
        editor.bodyEdit.setText("Saved by grace, see John 3:16");
        // Back saves the new note and returns to the notes list.
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        notes = notes(reader, 1);
        assertEquals("Grace", rowText(noteRow(notes, 0), R.id.notesTitle));
        assertEquals(View.GONE, reader.findViewById(R.id.emptyList).getVisibility());
        // notebook_id 1 is My Notes, the notebook present from the start.
        assertEquals("1,Grace,Saved by grace, see John 3:16;", query(reader, "SELECT notebook_id, noteTitle, noteData FROM notes"));

        // Open the note from its row, change it and save it with the bar's check icon.
        notes.listView.performItemClick(noteRow(notes, 0), 0, notes.adapter.getItemId(0));
        idle();
        editor = editor(reader);
        assertEquals("Saved by grace, see John 3:16", editor.bodyEdit.getText().toString());
        editor.bodyEdit.setText("Through faith");
        editor.activity.findViewById(R.id.abs_cancel).performClick();
        idle();
        notes = notes(reader, 1);
        assertEquals("1,Grace,Through faith;", query(reader, "SELECT notebook_id, noteTitle, noteData FROM notes"));

        noteRow(notes, 0).findViewById(R.id.content_more).performClick();
        // Copy asks for a target notebook; item 0 is Sermons, the only other one, so a copy
        // appears with notebook_id 2 while the original stays.
        popupItem(R.id.copy_note);
        pickItem(0);
        assertEquals("1,Grace;2,Grace;", query(reader, "SELECT notebook_id, noteTitle FROM notes ORDER BY notebook_id"));
        // My Notes still lists one note.
        notes = notes(reader, 1);

        noteRow(notes, 0).findViewById(R.id.content_more).performClick();
        // Moving to item 0 sets the note's notebook to 2, which leaves My Notes empty.
        popupItem(R.id.move_note);
        pickItem(0);
        assertEquals("2,Grace;2,Grace;", query(reader, "SELECT notebook_id, noteTitle FROM notes ORDER BY notebook_id"));
        notes(reader, 0);

        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        RecyclerView shown = ((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView();
        // Back on the notebook list, Sermons at row 0 counts two notes once the list has reloaded.
        StartHelper.idleUntil(() -> "(2)".equals(rowText(row(shown, 0), R.id.cCount)));
        row(shown, 0).performClick();
        idle();
        notes = notes(reader, 2);
        noteRow(notes, 0).findViewById(R.id.content_more).performClick();
        // Removing asks for confirmation; afterwards one of Sermons' two notes remains.
        popupItem(R.id.remove_note);
        confirm();
        notes(reader, 1);
        assertEquals("2,Grace;", query(reader, "SELECT notebook_id, noteTitle FROM notes"));
    }

    /** Opens the editor of a new note in the first notebook, as the notes list's "New Note" does. */
    static NoteEditorFragment newNote(BibleReaderActivity reader) {
        openFromMenu(reader, R.string.my_notes);
        // Expects the single notebook of a fresh install.
        NotebookListFragment list = notebooks(reader, 1);
        row(((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView(), 0).performClick();
        idle();
        notes(reader, 0);
        reader.findViewById(R.id.addNewNote).performClick();
        idle();
        return editor(reader);
    }

    @Test
    public void theEditorAutosavesAfterAMinuteAndSavesTheSameNoteOnBack() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        NoteEditorFragment editor = newNote(reader);
        editor.titleEdit.setText("Psalm");
        editor.bodyEdit.setText("The Lord is my shepherd");
        // Sixty-one seconds of looper time pass the one-minute autosave, so the note is in the
        // table before the editor is left.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("Psalm,The Lord is my shepherd;", query(reader, "SELECT noteTitle, noteData FROM notes"));
        editor.bodyEdit.setText("I shall not want");
        // Back updates the autosaved row instead of adding a second one, so one row holds the new
        // text.
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("Psalm,I shall not want;", query(reader, "SELECT noteTitle, noteData FROM notes"));
        notes(reader, 1);
    }

    @Test
    public void anEmptyTitleIsAskedAboutAndNothingIsSavedNorAutosavedWhenAutosaveIsOff() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        // Autosave is switched off in the preferences before the editor opens.
        new app.prefs.PreferenceStore(reader).putBoolean("NOTES_AUTOSAVE", false);
        NoteEditorFragment editor = newNote(reader);
        editor.titleEdit.setText("");
        editor.bodyEdit.setText("Untitled thoughts");
        // A minute passes without an autosave because it is off.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back with an empty title opens a dialog, and the editor stays shown until it is
        // answered.
        assertEquals(reader.getString(R.string.note_empty_title_save), shadowOf(dialog).getTitle().toString());
        assertNotNull(editor(reader));
        // Confirming leaves without saving: the table has no notes and the list is empty.
        confirm();
        notes(reader, 0);
        assertEquals("", query(reader, "SELECT noteTitle FROM notes"));
    }

    @Test
    public void aNotebooksNotesAreCopiedMovedAndRemovedAsAWholeAndRemovingTheNotebookClosesTheOrder() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        openFromMenu(reader, R.string.my_notes);
        NotebookListFragment list = notebooks(reader, 1);
        // Each new notebook is placed first, so the order becomes Sermons, Talks, My Notes.
        for (String name : new String[] {"Talks", "Sermons"}) {
            list.getView().findViewById(R.id.addNotebook).performClick();
            answer(name);
        }
        notebooks(reader, 3);
        // Notes are added straight to My Notes, id 1, in the database, and notifyVerseChange makes
        // the list reload its counts.
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000016, "Love", "God so loved");
        BibleDatabase.getInstance(reader, "notes").addNote(1, 1000017, "Saved", "Not to condemn");
        list.notifyVerseChange();
        RecyclerView rows = ((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView();
        StartHelper.idleUntil(() -> "(2)".equals(rowText(row(rows, 2), R.id.cCount)));

        // My Notes (third) is copied to Sermons (first of the others), then moved to Talks.
        row(rows, 2).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.copy_notebook_items);
        // The chooser lists the other notebooks in display order, so item 0 is Sermons and item 1
        // is Talks.
        pickItem(0);
        row(rows, 2).findViewById(R.id.menuOptions).performClick();
        popupItem(R.id.move_notebook_items);
        pickItem(1);
        assertEquals("Sermons,Love;Sermons,Saved;Talks,Love;Talks,Saved;",
                query(reader, "SELECT notebook_name, noteTitle FROM notes JOIN notebooks nb ON nb._id = notebook_id ORDER BY 1, 2"));
        // My Notes now counts zero notes and Talks two.
        StartHelper.idleUntil(() -> "(0)".equals(rowText(row(rows, 2), R.id.cCount)) && "(2)".equals(rowText(row(rows, 1), R.id.cCount)));

        // Only the notes of Sermons go; the notebook stays.
        row(rows, 0).findViewById(R.id.menuOptions).performClick();
        // Deleting Sermons' items keeps the notebook; its count is zero and the orders stay 1, 2,
        // 3.
        popupItem(R.id.delete_notebook_items);
        confirm();
        assertEquals("Sermons,1,0;Talks,2,2;My Notes,3,0;",
                query(reader, "SELECT notebook_name, displayOrder, (SELECT count(*) FROM notes WHERE notebook_id = nb._id) FROM notebooks nb ORDER BY displayOrder"));

        // Talks goes with its notes, and the notebooks after it move up.
        row(rows, 1).performLongClick();
        // The confirmation says how many notes will go with the notebook.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("the 2 notes stored in it"));
        confirm();
        notebooks(reader, 2);
        // My Notes moves from 3 to 2, and no notes remain because Talks held the only ones.
        assertEquals("Sermons,1;My Notes,2;", query(reader, "SELECT notebook_name, displayOrder FROM notebooks ORDER BY displayOrder"));
        assertEquals("", query(reader, "SELECT _id FROM notes"));
    }

    @Test
    public void theVerseTapMenusNotesEntryStartsANoteOnTheTappedVerse() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        org.zendalin.blb.BibleView bible = (org.zendalin.blb.BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        android.webkit.WebView page = bible.getView().findViewById(R.id.web_view);
        // Waits for the first page load so the page's JavaScript interface can be fetched.
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page's script reports a tap on John 3:16 of the first pane.
        ((org.zendalin.blb.BibleView.BibleJsInterface) shadowOf(page).getJavascriptInterface("Android")).verseTap(1, 1000016);
        idle();
        VerseTapMenuFragment menu = (VerseTapMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");
        ListView items = menu.getListView();
        // Finds the Notes entry of the verse-tap menu by its title resource and taps it.
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == R.string.vt_notes) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        idle();
        NotebookListFragment list = notebooks(reader, 1);
        // The Notes entry leads through the notebook list, where the single notebook is opened.
        row(((DragListView) list.getView().findViewById(R.id.notebook_list_main)).getRecyclerView(), 0).performClick();
        idle();
        notes(reader, 0);
        reader.findViewById(R.id.addNewNote).performClick();
        idle();
        NoteEditorFragment editor = editor(reader);
        // The new note's title is filled in from the tapped verse.
        assertEquals("Notes on John 3:16", editor.titleEdit.getText().toString());
        editor.bodyEdit.setText("Whosoever believeth");
        reader.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The saved row carries the bibleID and chapterID of the tapped verse along with the
        // title.
        assertEquals("1000016,1000,Notes on John 3:16;", query(reader, "SELECT bibleID, chapterID, noteTitle FROM notes"));
    }
}
