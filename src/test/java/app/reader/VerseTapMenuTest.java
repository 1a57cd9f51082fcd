/*
 * Exercises the menu that opens when the reader's page reports a verse tap. It calls the page's
 * JavaScript interface directly with a verse id, as the page script would. Each test opens the
 * menu, taps a row, then drives the verse-range dialog by setting its pins and pressing a button.
 * The result is checked on the clipboard, in the started share intent, or in the favorites,
 * highlights and notes databases. The helpers share the reader field that tapVerse sets. Every UI
 * step idles the main looper so that posted work finishes before the next dialog or fragment is
 * looked up.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.appyvet.rangebar.RangeBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 8: the verse-tap menu, opened as the reader's page opens it (its script calls verseTap). */
@RunWith(RobolectricTestRunner.class)
public class VerseTapMenuTest {
    @After
    public void stopApp() {
        // Runs after every test, failing ones included.
        StartHelper.stopApp();
    }

    /**
     * Set by tapVerse and read by clipboard and query. It is null until the first tapVerse call.
     */
    BibleReaderActivity reader;

    /** Starts the app, taps the verse on the reader's page and waits for the menu's lists. */
    VerseTapMenuFragment tapVerse(int bibleId) {
        // Each call starts the app again and replaces reader, so after a second tapVerse the
        // helpers use the new reader.
        reader = StartHelper.startApp(null);
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        WebView page = bibleView.getView().findViewById(R.id.web_view);
        // The JavaScript interface is only called once page HTML has been loaded into the WebView.
        StartHelper.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        ((BibleView.BibleJsInterface) shadowOf(page).getJavascriptInterface("Android")).verseTap(1, bibleId);
        // Idling lets the menu fragment be added, so the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        VerseTapMenuFragment menu = (VerseTapMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");
        // The rows fill in asynchronously. The menu counts as complete once its last row is the
        // add-highlight entry. The lambda captures the fragment found above, so that fragment must
        // already exist after the idle.
        StartHelper.idleUntil(() -> menu.menuAdapter.getItem(menu.menuAdapter.getCount() - 1) instanceof MenuItemEntry
                && ((MenuItemEntry) menu.menuAdapter.getItem(menu.menuAdapter.getCount() - 1)).titleRes == R.string.vt_add_highlight);
        return menu;
    }

    /** Taps the menu row with this title (or, for a highlight colour, this label). */
    static void tap(VerseTapMenuFragment menu, int titleRes, String label) {
        // A titleRes of 0 switches matching to the row's label, which is how highlight colours are
        // found; label must then be non-null. The row view comes from the adapter, and
        // ListView.performItemClick runs the list's click listener as a real tap does. Only the
        // first matching row is tapped.
        ListView list = menu.getListView();
        for (int i = 0; i < menu.menuAdapter.getCount(); i++) {
            Object item = menu.menuAdapter.getItem(i);
            if (item instanceof MenuItemEntry && (titleRes != 0 ? ((MenuItemEntry) item).titleRes == titleRes
                    : label.equals(((MenuItemEntry) item).label))) {
                list.performItemClick(menu.menuAdapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row matched, so a renamed or missing row fails with its title and
        // label.
        throw new AssertionError("no row " + titleRes + " " + label);
    }

    /**
     * Returns the most recent dialog, whatever opened it. Callers rely on each step having just
     * opened the dialog they need next.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Moves the verse range dialog's pins and presses one of its buttons. */
    static void range(int first, int last, int button) {
        // Pins are set by verse number. For example, (16, 17) selects John 3:16-17 from the menu
        // opened on verse 16.
        RangeBar bar = shadowOf(dialog()).getView().findViewById(R.id.rangebar);
        bar.setRangePinsByValue(first, last);
        press(button);
    }

    static void press(int button) {
        // Clicks the dialog button and idles so that the button's work, such as a copy, database
        // write or next dialog, is done before the caller checks.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String clipboard() {
        // Reads only the first item of the primary clip, which must exist, so this throws if
        // nothing has been copied.
        return ((ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Returns the first column of the first row as text. This suits group_concat queries, which
     * yield one row holding a comma-joined list, or null when nothing matches.
     */
    String query(String database, String sql) {
        BibleDatabase db = BibleDatabase.getInstance(reader, database);
        db.ensureOpen();
        Cursor cursor = db.database.rawQuery(sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void copyAndAppendPutTheChosenVersesOnTheClipboard() {
        // The copied reference confirms that id 1000016 is John 3:16. Later queries show the
        // neighbouring ids 1000015 and 1000017 for verses 15 and 17.
        VerseTapMenuFragment menu = tapVerse(1000016);
        tap(menu, R.string.vt_clip_copy, null);
        // The positive button replaces the clipboard with a reference heading followed by numbered
        // verses.
        range(16, 17, AlertDialog.BUTTON_POSITIVE);
        String copied = clipboard();
        assertTrue(copied, copied.startsWith("John 3:16-17 [KJV]\n16 For God so loved the world")
                && copied.contains(" 17 For God sent not his Son"));
        tap(menu, R.string.vt_clip_copy, null);
        // The neutral button appends instead: the result is the old clipboard, a newline, then
        // verse 18 on one line without its number.
        range(18, 18, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(copied + "\nJohn 3:18 [KJV] He that believeth on him is not condemned: but he that believeth not is condemned already, because he hath not believed in the name of the only begotten Son of God.",
                clipboard());
    }

    @Test
    public void theCopySettingsDecideTheFormat() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        // The format is written straight into the default shared preferences while the menu is
        // open, so the copy must read the settings at click time. The expected result is each
        // verse on its own line in curly quotes, followed by an abbreviated reference in
        // parentheses.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("COPY_ORDER", false).putString("CO_LINE", "co_lnvr").putString("CO_REF_DELIMS", "co_rdp")
                .putBoolean("CO_ABBREV", true).putBoolean("CO_QUOTED", true).putBoolean("CO_SQRBRKT", false).commit();
        tap(menu, R.string.vt_clip_copy, null);
        range(16, 17, AlertDialog.BUTTON_POSITIVE);
        String lines = clipboard();
        assertTrue(lines, lines.startsWith("\u201cFor God so loved the world") && lines.contains("life.\u201d\n(Jhn 3:16 (KJV))\n\u201cFor God sent"));
        // With COPY_ORDER true the range becomes one paragraph: bracketed verse numbers inside the
        // text, and the full reference after a dash on the last line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("COPY_ORDER", true).putString("CO_PARAGRAPH", "co_pvr").putString("CO_NUM_DELIMS", "co_ndbb")
                .putString("CO_REF_DELIMS", "co_rdd").putBoolean("CO_ABBREV", false).putBoolean("CO_QUOTED", false).commit();
        tap(menu, R.string.vt_clip_copy, null);
        range(15, 16, AlertDialog.BUTTON_POSITIVE);
        String paragraph = clipboard();
        assertTrue(paragraph, paragraph.startsWith("[15] That whosoever believeth") && paragraph.contains(" [16] For God so loved")
                && paragraph.endsWith("everlasting life.\n\u2014 John 3:15-16 (KJV)"));
    }

    @Test
    public void shareSendsTheVersesWithTheirLink() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        tap(menu, R.string.vt_share, null);
        range(16, 16, AlertDialog.BUTTON_POSITIVE);
        // The share goes through a chooser. The ACTION_SEND intent is carried as the started
        // intent's EXTRA_INTENT.
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("John 3:16 [KJV] from Acme Reader", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must start with the reference and the verse, and end with the verse's link
        // path.
        assertTrue(text, text.startsWith("John 3:16 [KJV] For God so loved") && text.endsWith("/kjv/jhn/3/16/"));
    }

    @Test
    public void favouritesGoIntoAnExistingOrANewCategory() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        tap(menu, R.string.vt_fav, null);
        range(16, 17, AlertDialog.BUTTON_POSITIVE);
        // Item 1 is an existing category, stored as categoryID 1 for both verses. Item 0 opens a
        // name dialog for a new category.
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Both verses in the range are saved, in verse order.
        assertEquals("1000016,1000017", query("favorites", "SELECT group_concat(bibleID) FROM favorites WHERE categoryID = 1"));
        tap(menu, R.string.vt_fav, null);
        range(16, 16, AlertDialog.BUTTON_POSITIVE);
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shadowOf(dialog()).getView()).setText("Love");
        // Confirming the name creates the category and files verse 16 under it, as the join
        // checks.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1000016", query("favorites", "SELECT group_concat(bibleID) FROM favorites f JOIN categories c ON c._id = f.categoryID WHERE categoryName = 'Love'"));
        // The static categoryList must list the new category first.
        assertEquals("Love", ((android.content.ContentValues) VerseTapMenuFragment.categoryList.get(0)).getAsString("categoryName"));
    }

    @Test
    public void highlightsUnderlinesAndTheirRemoval() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        // Highlight colours are matched by label. Green is stored as highlight_id 2 on each verse
        // of the range, one row per verse.
        tap(menu, 0, "Green");
        range(15, 17, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1000015:2,1000016:2,1000017:2", query("highlights", "SELECT group_concat(bibleID || ':' || highlight_id) FROM h_entries"));
        // Removing offers the highlighted run around the tapped verse, or the tapped verse only.
        tap(menu, R.string.vt_rm_highlight, null);
        RangeBar bar = shadowOf(dialog()).getView().findViewById(R.id.rangebar);
        // The removal dialog opens with its pins on the highlighted run 15-17 around verse 16.
        assertEquals("15-17", bar.getLeftPinValue() + "-" + bar.getRightPinValue());
        // The neutral button removes only the tapped verse, leaving 15 and 17.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("1000015:2,1000017:2", query("highlights", "SELECT group_concat(bibleID || ':' || highlight_id) FROM h_entries"));
        tap(menu, R.string.vt_double_underline, null);
        range(17, 17, AlertDialog.BUTTON_POSITIVE);
        // The double underline on verse 17 replaces that verse's stored id with -99 rather than
        // adding a second row.
        assertEquals("1000015:2,1000017:-99", query("highlights", "SELECT group_concat(bibleID || ':' || highlight_id) FROM h_entries"));
    }

    @Test
    public void notesOpenANewTheCurrentOrAPreviousNote() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        BibleDatabase notes = BibleDatabase.getInstance(reader, "notes");
        // Without notes the notebooks open at once, for a new note on the verse.
        tap(menu, R.string.vt_notes, null);
        Fragment notebooks = reader.getSupportFragmentManager().findFragmentByTag("MY_NOTEBOOKS_VIEW");
        // The notebooks screen receives the tapped verse's id as BIBLE_ID.
        assertEquals(1000016, notebooks.getArguments().getInt("BIBLE_ID"));
        long first = notes.addNote(1, 1000016, "On love", "God so loved");
        long latest = notes.addNote(1, 1000017, "Sent", "Not to condemn");
        // Written a minute later than the first: both may land in the same clock second here.
        notes.database.execSQL("UPDATE notes SET timestamp = timestamp + 60 WHERE _id = ?", new Object[] {latest});
        // The menu is opened again so it sees the new notes. The notes row then shows a popup of
        // choices instead of going straight to the notebooks.
        menu = tapVerse(1000016);
        tap(menu, R.string.vt_notes, null);
        PopupMenu choice = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing "current" opens the newest note, the one moved a minute later, in the editor.
        shadowOf(choice).getOnMenuItemClickListener().onMenuItemClick(choice.getMenu().findItem(R.id.note_choice_current));
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment editor = (NoteEditorFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTES_EDIT_VIEW");
        assertEquals(latest, editor.nId);
        assertEquals("Sent", editor.nTitle);
        // The earlier menu fragment is tapped again, so the notes row works after returning from
        // the editor.
        tap(menu, R.string.vt_notes, null);
        choice = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(choice).getOnMenuItemClickListener().onMenuItemClick(choice.getMenu().findItem(R.id.note_choice_previous));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing "previous" leads through two list dialogs in turn. Taking the first item in
        // each one opens the earlier note here.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        editor = (NoteEditorFragment) reader.getSupportFragmentManager().findFragmentByTag("MY_NOTES_EDIT_VIEW");
        assertEquals(first, editor.nId);
        assertEquals("God so loved", editor.nBody);
    }
}
