/*
 * Tests the highlight-colour screens reached from the navigation menu: adding and renaming
 * colours, a colour's verses, moving and removing them, reordering colours and removing them.
 * Tests seed the "highlights" database directly or act through views, popup menus and dialogs,
 * then check the database with count, the screen's items list, and the last javascript: URL loaded
 * into the Bible view's web view, which is how each change reaches the open chapter page. A fresh
 * install holds four colours, and each test waits for them before acting. newProcess resets static
 * state before a test and stopApp ends the app after it.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.PagePopupsTest;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 12: highlight colours and a colour's verses, from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {
    /** Each test's app runs as a new process would: no database handle or history of the last one. */
    @org.junit.Before
    public void newProcess() {
        BibleDatabase.closeAll();
        HistoryManager.lastHistoryEntry = null;
    }

    @After
    public void stopApp() {
        StartHelper.stopApp();
    }

    /** Opens the navigation menu and taps the row titled titleRes, as a user does. */
    static androidx.fragment.app.Fragment openFromMenu(BibleReaderActivity reader, int titleRes, String tag) {
        // A null view is passed because the handler only needs to open the navigation menu.
        reader.onMenuClick(null);
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = menu.getListView();
        int position = 0;
        // Entries that are not MenuItemEntry are skipped; if no entry has titleRes, get throws
        // once position passes the end.
        while (!(menu.menuItems.get(position) instanceof MenuItemEntry) || ((MenuItemEntry) menu.menuItems.get(position)).titleRes != titleRes) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling commits the fragment transaction, so the tag lookup below finds the opened
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the first column of the first row, so it also reads single values such as
     * displayOrder; ensureOpen must come before the raw database is used, and a query with no row
     * makes getInt throw.
     */
    static int count(BibleReaderActivity reader, String sql, String... args) {
        BibleDatabase db = BibleDatabase.getInstance(reader, "highlights");
        db.ensureOpen();
        Cursor c = db.database.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480 by 2000 binds view holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView list(HighlightCategoriesFragment screen) {
        return ((com.woxthebox.draglistview.DragListView) screen.getView().findViewById(R.id.my_highlights_cat_list_main)).getRecyclerView();
    }

    static void clickMenuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item of that id, then idles so the action's
        // work finishes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addAColourWithThePickerThenRenameIt() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        HighlightCategoriesFragment screen = (HighlightCategoriesFragment) openFromMenu(reader, R.string.my_highlights, "HIGHLIGHTS_CATEGORY_VIEW");
        // A fresh install holds four colours.
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 4);

        ((View) screen.binding.slidingPanel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.highlight_name)).setText("Orange");
        ((ColorPicker) dialog.findViewById(R.id.highlight_picker)).setColor(0x80ff8000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 5);
        assertEquals(1, count(reader, "SELECT count(*) FROM highlights WHERE h_name='Orange' AND h_red='ff' AND h_green='80' AND h_blue='00' AND h_alpha='80'"));
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        String script = shadowOf(bible.webView).getLastLoadedUrl();
        // The page gets red 255, green 128, blue 0 and alpha 0x80/255, about 0.502, so the pattern
        // allows digits after 0.50.
        assertTrue(script, script.matches("javascript:BLB.Bible.setHighlight\\(\\d+, 255, 128, 0, 0.50\\d*\\)"));

        int at = 0;
        while (!"Orange".equals(((java.util.Map) ((androidx.core.util.Pair) screen.items.get(at)).second).get("h_name"))) at++;
        final int orangeAt = at;
        View orange = row(list(screen), at);
        assertEquals("Orange", ((TextView) orange.findViewById(R.id.highlightTitle)).getText().toString());
        orange.findViewById(R.id.menuOptions).performClick();
        clickMenuItem(R.id.rename_hl_cat);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.highlight_name)).setText("Amber");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename is stored asynchronously, so the same position is polled until it reads
        // Amber.
        StartHelper.idleUntil(() -> "Amber".equals(((java.util.Map) ((androidx.core.util.Pair) screen.items.get(orangeAt)).second).get("h_name")));
        assertEquals(1, count(reader, "SELECT count(*) FROM highlights WHERE h_name='Amber' AND h_red='ff' AND h_green='80'"));
    }

    @Test
    public void aColoursVersesMoveToAnotherColourAndAreRemoved() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase db = BibleDatabase.getInstance(reader, "highlights");
        // Both verses are filed under colour 1 before the screen opens, so its first row counts
        // "(2)".
        db.setHighlight(1000016, 1);
        db.setHighlight(1000017, 1);
        HighlightCategoriesFragment screen = (HighlightCategoriesFragment) openFromMenu(reader, R.string.my_highlights, "HIGHLIGHTS_CATEGORY_VIEW");
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 4);
        View yellow = row(list(screen), 0);
        assertEquals("(2)", ((TextView) yellow.findViewById(R.id.cCount)).getText().toString());
        yellow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HighlightsFragment verses = (HighlightsFragment) reader.getSupportFragmentManager().findFragmentByTag("HIGHLIGHTS_VIEW");
        StartHelper.idleUntil(() -> verses.adapter != null && verses.adapter.getCount() == 2);
        ListView list = verses.listView;
        View first = verses.adapter.getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.script_text)).getText().toString().contains("For God so loved the world"));

        // open the verse: its popup shows the verse's text
        list.performItemClick(first, 0, 0);
        StartHelper.idleUntil(() -> reader.findViewById(R.id.dialog_web_view) != null
                && shadowOf((android.webkit.WebView) reader.findViewById(R.id.dialog_web_view)).getLastLoadDataWithBaseURL() != null);
        android.webkit.WebView popup = reader.findViewById(R.id.dialog_web_view);
        assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains("For God so loved the world"));

        // fill-in off: references only
        verses.fillInSwitch.performClick();
        // The switch stores false under "SCRIPTURE_FILLIN"; true as the default makes a missing
        // key fail.
        assertEquals(false, new app.prefs.PreferenceStore(reader).prefs.getBoolean("SCRIPTURE_FILLIN", true));
        assertEquals(View.VISIBLE, verses.adapter.getView(0, null, list).findViewById(R.id.script_ref_only).getVisibility());

        // move John 3:16 to the next colour offered (Green)
        first.findViewById(R.id.content_more).performClick();
        clickMenuItem(R.id.move_highlight);
        // Green's index is looked up in highlightNames, so the pick does not depend on the order
        // offered; Green is highlight 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(verses.highlightNames).indexOf("Green"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(reader, "SELECT count(*) FROM h_entries WHERE bibleID=1000016 AND highlight_id=2"));
        // The moved verse leaves this colour's list, leaving one row.
        assertEquals(1, verses.adapter.getCount());

        // remove John 3:17
        View second = verses.adapter.getView(0, null, list);
        // After the move, position 0 holds 1000017.
        second.findViewById(R.id.content_more).performClick();
        clickMenuItem(R.id.remove_highlight);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(reader, "SELECT count(*) FROM h_entries WHERE bibleID=1000017"));
        assertEquals(0, verses.adapter.getCount());
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // The page is told of the removal through addHighlight with colour 0.
        assertEquals("javascript:BLB.Bible.addHighlight(1000017, 0)", shadowOf(bible.webView).getLastLoadedUrl());

        // the popup, still open over the list, takes the reader to its verse
        PagePopupsTest.tapPopupLink(popup, "pGoTo");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bible.isVisible());
        // The popup opened before the removal still leads to chapter 1000, verse 16.
        assertEquals(1000, reader.settings.getInt("BIBLE_CHAPTERID", 0));
        assertEquals(16, reader.settings.getInt("BIBLE_VERSE", 0));
    }

    static String name(HighlightCategoriesFragment screen, int position) {
        return (String) ((java.util.Map) ((androidx.core.util.Pair) screen.items.get(position)).second).get("h_name");
    }

    @Test
    public void coloursReorderMoveAllUnhighlightAllAndRemove() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase db = BibleDatabase.getInstance(reader, "highlights");
        db.setHighlight(1000016, 1);
        db.setHighlight(1000017, 1);
        // The verse filed under -100 is outside the four colours; su_cCount shows it as "(1)".
        db.setHighlight(1000018, -100);
        HighlightCategoriesFragment screen = (HighlightCategoriesFragment) openFromMenu(reader, R.string.my_highlights, "HIGHLIGHTS_CATEGORY_VIEW");
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 4);
        assertEquals("(1)", ((TextView) screen.getView().findViewById(R.id.su_cCount)).getText().toString());
        BibleView bible = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");

        // drag Pink to the top, as the list does: the order is stored and loads again
        screen.adapter.changeItemPosition(3, 0);
        // Pink moves from 3 to 0 and the others shift down, so Yellow becomes 1 and Blue 3; Pink
        // is stored with displayOrder 1.
        new HighlightDragListener(screen).onItemDragEnded(3, 0);
        StartHelper.idleUntil(() -> "Pink".equals(name(screen, 0)) && "Yellow".equals(name(screen, 1)));
        assertEquals("Blue", name(screen, 3));
        assertEquals(1, count(reader, "SELECT count(*) FROM highlights WHERE h_name='Pink' AND displayOrder=1"));

        // move Yellow's two verses to Green
        row(list(screen), 1).findViewById(R.id.menuOptions).performClick();
        clickMenuItem(R.id.move_hl_cat_items);
        AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
        // The move dialog offers five entries.
        assertEquals(5, move.getListView().getAdapter().getCount());
        int green = 0;
        while (!"Green".equals(move.getListView().getAdapter().getItem(green).toString())) green++;
        shadowOf(move).clickOnItem(green);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(reader, "SELECT count(*) FROM h_entries WHERE highlight_id=2"));
        // The page recolours the moved verses with changeHighlight from 1 to 2.
        assertEquals("javascript:BLB.Bible.changeHighlight(1, 2)", shadowOf(bible.webView).getLastLoadedUrl());

        // unhighlight all of Green
        StartHelper.idleUntil(() -> "2".equals(((java.util.Map) ((androidx.core.util.Pair) screen.items.get(2)).second).get("cCount")));
        row(list(screen), 2).findViewById(R.id.menuOptions).performClick();
        clickMenuItem(R.id.delete_hl_cat_items);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(reader, "SELECT count(*) FROM h_entries WHERE highlight_id=2"));
        // The page clears all of Green's verses with one removeHighlight(2).
        assertEquals("javascript:BLB.Bible.removeHighlight(2)", shadowOf(bible.webView).getLastLoadedUrl());

        // remove Green (long press)
        row(list(screen), 2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 3);
        assertEquals(0, count(reader, "SELECT count(*) FROM highlights WHERE h_name='Green'"));
        assertEquals(2, count(reader, "SELECT displayOrder FROM highlights WHERE h_name='Yellow'"));
        // With Green, order 3, gone, Blue moves up from 4 to 3 while Yellow keeps 2.
        assertEquals(3, count(reader, "SELECT displayOrder FROM highlights WHERE h_name='Blue'"));
    }

    @Test
    public void movingAColoursVersesOffersAnotherColourOfTheSameName() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleDatabase db = BibleDatabase.getInstance(reader, "highlights");
        // A second colour named Yellow with its own id, so two entries share a name.
        long other = db.addHighlight("Yellow", "ff", "ff", "00", "80");
        db.setHighlight(1000016, 1);
        HighlightCategoriesFragment screen = (HighlightCategoriesFragment) openFromMenu(reader, R.string.my_highlights, "HIGHLIGHTS_CATEGORY_VIEW");
        StartHelper.idleUntil(() -> screen.adapter.getItemCount() == 5);
        int first = 0;
        while (!Long.valueOf(1).equals(((androidx.core.util.Pair) screen.items.get(first)).first)) first++;
        row(list(screen), first).findViewById(R.id.menuOptions).performClick();
        clickMenuItem(R.id.move_hl_cat_items);
        AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
        int yellow = 0;
        while (!"Yellow".equals(move.getListView().getAdapter().getItem(yellow))) yellow++;
        shadowOf(move).clickOnItem(yellow);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(reader, "SELECT count(*) FROM h_entries WHERE bibleID=1000016 AND highlight_id=?", Long.toString(other)));
    }
}
