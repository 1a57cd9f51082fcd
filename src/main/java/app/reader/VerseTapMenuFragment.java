/*
 * List fragment that shows the tap menu for one verse and opens the screens and dialogs reached
 * from it. onCreate copies its arguments into mostly static fields and builds the menu rows.
 * onActivityCreated starts a DataLoaderTask and routes list clicks to handler objects built around
 * this fragment. Static loaders refill the shared notebook and category lists from databases that
 * must be assigned before they run. The dialog methods keep the open AlertDialog in dialog so that
 * dismissDialog and onPause can close it. The navigation methods replace the main content
 * container and push the new fragment onto the back stack.
 */
package app.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.appyvet.rangebar.RangeBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.MultiListener;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.VerseTapViewFragment;

public class VerseTapMenuFragment extends ListFragment {

    public Context context;
    public BibleReaderActivity activity;
    public MenuAdapter menuAdapter;
    /**
     * Rows in display order; position 0 is the tools header that changeBible replaces.
     */
    public final ArrayList menuItems = new ArrayList<>();
    /**
     * Static, so the last value set is shared by every instance and also used by loadNotebooks for
     * its fallback note; 1001 is the default when no argument is given.
     */
    public static int bibleId = 1001;
    public static String[] bibleText;
    public static String bibleVersion;
    public VerseLocation verseRef;
    public FirebaseAnalytics analytics;

    public boolean showToggle = true;
    /**
     * Shared static handles; each must be assigned before the loaders or the highlight lookup in
     * showRangeDialog run, or they fail on null.
     */
    public static BibleDatabase highlightDb, notebookDb, categoryDb;
    /**
     * Holds one ContentValues row per notebook; it is refilled by loadNotebooks.
     */
    public final static ArrayList notebookList = new ArrayList<>();
    public final static ArrayList categoryList = new ArrayList<>();
    /**
     * Template note: the latest stored note, or fallback values when none is returned.
     */
    public static ContentValues defaultNoteValues;

    public AlertDialog dialog = null;


    /**
     * Clears and refills categoryList in displayOrder order; each row keeps the name, the id and
     * cCount, the number of favorites whose categoryID matches. The displayOrder column is
     * selected but not copied.
     */
    public static void loadCategories() {
        categoryList.clear();
        categoryDb.ensureOpen();
        Cursor cursor = categoryDb.database.rawQuery("SELECT _id, categoryName, displayOrder, (SELECT count(_id) FROM favorites WHERE categoryID = nb._id) cCount " +
                "FROM categories nb ORDER by displayOrder", null);
        // moveToFirst returns false on an empty result, so an empty table leaves the list empty
        // instead of reading an invalid row.
        if (cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                values.put("categoryName", cursor.getString(cursor.getColumnIndexOrThrow("categoryName")));
                values.put("_id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                values.put("cCount", cursor.getInt(cursor.getColumnIndexOrThrow("cCount")));
                categoryList.add(values);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same pattern as loadCategories over notebooks, with cCount counting the notes in each
     * notebook; it also rebuilds defaultNoteValues.
     */
    public static void loadNotebooks() {
        notebookList.clear();
        notebookDb.ensureOpen();
        Cursor cursor = notebookDb.database.rawQuery("SELECT _id, notebook_name, displayOrder, (SELECT count(_id) FROM notes WHERE notebook_id = nb._id) cCount " +
                "FROM notebooks nb ORDER by displayOrder", null);
        if (cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                values.put("notebook_name", cursor.getString(cursor.getColumnIndexOrThrow("notebook_name")));
                values.put("_id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                values.put("cCount", cursor.getInt(cursor.getColumnIndexOrThrow("cCount")));
                notebookList.add(values);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A new object is created on each call, so references to the previous template keep their
        // old values.
        defaultNoteValues = new ContentValues();
        notebookDb.fillLatestNote(defaultNoteValues);
        // An empty result from fillLatestNote falls back to notebook 1, the current bibleId, empty
        // title and data, and timestamp 0.
        if (defaultNoteValues.size() == 0) {
            defaultNoteValues.put("_id", 0);
            defaultNoteValues.put("notebook_id", 1);
            defaultNoteValues.put("bibleID", bibleId);
            defaultNoteValues.put("noteTitle", "");
            defaultNoteValues.put("noteData", "");
            defaultNoteValues.put("timestamp", 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (BibleReaderActivity) getActivity();
        this.context = this.activity.getApplicationContext();
        analytics = activity.getAnalytics();
        // Without arguments, the static values from an earlier instance stay in place; only
        // verseRef is rebuilt from them below.
        Bundle args = this.getArguments();
        if (args != null) {
            bibleId = args.getInt("BIBLE_ID", 1001);
            bibleText = args.getStringArray("BIBLE_TEXT");
            bibleVersion = args.getString("BIBLE_VERSION", "kjv");
            showToggle = args.getBoolean("TOGGLE", true);
        }
        // The header text is formatted from this location's book name, chapterOffset and
        // verseInChapter.
        verseRef = new VerseLocation((long) bibleId);
        menuItems.clear();
        // AlwaysFalseCheck rows carry only display text, while MenuItemEntry rows carry a string
        // id, an icon, a layout and a flag.
        menuItems.add(new AlwaysFalseCheck(this.context.getString(R.string.vt_tools, this.verseRef.bookName, this.verseRef.chapterOffset, this.verseRef.verseInChapter)));
        menuItems.add(new AlwaysFalseCheck(this.context.getString(R.string.vt_study)));
        menuItems.add(new MenuItemEntry(R.string.vt_interlinear, 0, R.layout.menu_item_entry_no_icon, true));
        menuItems.add(new MenuItemEntry(R.string.vt_versions, 0, R.layout.menu_item_entry_no_icon, true));
        menuItems.add(new MenuItemEntry(R.string.vt_tsk, 0, R.layout.menu_item_entry_no_icon, true));
        menuItems.add(new MenuItemEntry(R.string.vt_text_comms, 0, R.layout.menu_item_entry_no_icon, true));
        menuItems.add(new MenuItemEntry(R.string.vt_audio_comms, 0, R.layout.menu_item_entry_no_icon, true));
        menuItems.add(new MenuItemEntry(R.string.vt_dicts, 0, R.layout.menu_item_entry_no_icon, false));
        menuItems.add(new AlwaysFalseCheck(this.context.getString(R.string.vt_annotaions)));
        menuItems.add(new MenuItemEntry(R.string.vt_notes, R.drawable.ic_mynotes_2_300, R.layout.menu_item_entry, true));
        menuItems.add(new MenuItemEntry(R.string.vt_fav, R.drawable.ic_favorites_300, R.layout.menu_item_entry, true));
        menuItems.add(new MenuItemEntry(R.string.vt_share, R.drawable.ic_share, R.layout.menu_item_entry, true));
        menuItems.add(new MenuItemEntry(R.string.vt_clip_copy, R.drawable.ic_clip_copy, R.layout.menu_item_entry, false));
        menuItems.add(new AlwaysFalseCheck(this.context.getString(R.string.vt_highlight)));
        // The highlight rows use a different constructor that ends in an int value instead of a
        // layout id.
        menuItems.add(new MenuItemEntry(R.string.vt_rm_highlight, R.drawable.ic_remove_circle_outline_300, true, 0));
        menuItems.add(new MenuItemEntry(R.string.vt_single_underline, R.drawable.ic_single_underline_300, true, -100));
        menuItems.add(new MenuItemEntry(R.string.vt_double_underline, R.drawable.ic_double_underline_300, true, -99));

        menuAdapter = new MenuAdapter(activity, menuItems);
        setListAdapter(menuAdapter);
    }

    @Override
    public final void onPause() {
        // Any open dialog is closed before pausing; the activity UI is refreshed only when the
        // TOGGLE argument allowed it (default true).
        if(dialog != null) dismissDialog();
        if(showToggle)
            activity.refreshUi();
        super.onPause();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The data load starts first; the list is then configured with no scroll bars or dividers,
        // and taps and long presses go to handlers built around this fragment.
        new DataLoaderTask(this).n0();
        super.onActivityCreated(savedInstanceState);

        ListView listView = this.getListView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new ListItemClickHandler(6, this));
        listView.setOnItemLongClickListener(new EntryLongClickListener(2, this));

    }

    /**
     * An existing verse-tap view is retargeted and reloaded instead of a second one being stacked;
     * otherwise a new one is created with the verse id, version and resource type.
     */
    public final void openVerseTapView(int resourceType) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        DailyReadingFragment frag = (DailyReadingFragment) fragmentManager.findFragmentByTag("DAILY_READING_VIEW");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        VerseTapViewFragment f = (VerseTapViewFragment) fragmentManager.findFragmentByTag("VERSE_TAP_VIEW");

        if(f == null) {
            // Read before the pops below, so it is the full entry count; with 3 entries the loop
            // pops three times and the new view sits on an emptied stack.
            int cBack = fragmentManager.getBackStackEntryCount();
            Fragment fragment = new VerseTapViewFragment();
            Bundle args = new Bundle();
            args.putInt("BIBLE_ID", bibleId);
            args.putString("BIBLE_VERSION", bibleVersion);
            args.putInt("RESOURCE_TYPE", resourceType);
            //if previous view is the daily reading, we want to preserve it
            if(frag == null)
                while (cBack-- > 0) fragmentManager.popBackStack();
            // The pops were queued before this commit, so they run ahead of the replace.
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.blank_maincontent, fragment, "VERSE_TAP_VIEW");
            fragmentTransaction.addToBackStack("VERSE_TAP_VIEW");
            fragmentTransaction.commit();
        }else{
            f.resourceType = resourceType;
            f.loadContent();
        }
    }

    /**
     * A highlightId above 0 means an existing highlight is being edited. The name and colour are
     * prefilled, the old-colour centre is set and a Delete button is added. Otherwise the dialog
     * creates a new one.
     */
    public final void showHighlightDialog(CharSequence titleName, int passedColor, long highlightId) {
        View v = View.inflate(context, R.layout.colorpicker, null);
        EditText editText = v.findViewById(R.id.highlight_name);
        ColorPicker picker = v.findViewById(R.id.highlight_picker);
        SaturationBar saturationBar = v.findViewById(R.id.saturationbar);
        picker.addSaturationBar(saturationBar);

        String caption = "Add Highlight";
        String posButton = "Create";
        if (highlightId > 0) {
            caption = "Change Highlight";
            posButton = "Update";
            editText.setText(titleName);
            picker.setColor(passedColor);
            picker.setOldCenterColor(passedColor);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(caption);
        dialog.setView(v);
        if (highlightId > 0) {
            dialog.setNeutralButton(activity.getString(R.string.action_delete),
                    new HighlightRemoveListener(this, highlightId, 1));

        }
        dialog.setPositiveButton(posButton, new HighlightDialogListener(this, editText, picker, highlightId, 2));
        dialog.setNegativeButton("Cancel", new DialogDismissListener(this, 1));
        // Kept so dismissDialog and onPause can close it; outside touches are ignored so a partly
        // typed name is not lost.
        this.dialog = dialog.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    /**
     * Replaces the main content with the notebook list for the given verse id and adds it to the
     * back stack, so Back returns here.
     */
    public final void openMyNotebooks(int userBibleId) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new NotebookListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("BIBLE_ID", userBibleId);
        fragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.blank_maincontent, fragment, "MY_NOTEBOOKS_VIEW");
        fragmentTransaction.addToBackStack("MY_NOTEBOOKS_VIEW");
        fragmentTransaction.commit();
        activity.refreshUi();
    }

    /**
     * The soft keyboard is hidden from the view focused inside the dialog window before
     * dismissing. The field is then cleared, so a second call returns at once.
     */
    public final void dismissDialog() {
        Dialog d = this.dialog;
        if (d == null)
            return;
        Window win = d.getWindow();
        View currentFocus;
        if(win != null)
            currentFocus = win.getCurrentFocus();
        else
            currentFocus = null;
        if (currentFocus != null) {
            this.activity.hideSoftInputFromWindow(currentFocus.findFocus());
        }
        this.dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Like openMyNotebooks, but opens the note editor for the given notebook and note ids.
     */
    public final void openNoteEditor(int userBibleId, long notebookId, long noteId) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new NoteEditorFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("NOTEBOOK_ID", notebookId);
        arguments.putLong("NOTEID", noteId);
        arguments.putInt("BIBLE_ID", userBibleId);
        fragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.blank_maincontent, fragment, "MY_NOTES_EDIT_VIEW");
        fragmentTransaction.addToBackStack("MY_NOTES_EDIT_VIEW");
        fragmentTransaction.commit();
        activity.refreshUi();
    }

    /**
     * Builds a verse-range picker whose ticks span 1 to the chapter's verse count, with both pins
     * on the tapped verse. action is a string resource id, used as the positive-button label, in
     * the title and to choose the special cases below.
     */
    public final void showRangeDialog(int action, VerseRangeListener callback) {
        int maxSelection = -1, minSelection = -1;
        int tickStart = 1, tickEnd;
        int leftIndex, rightIndex;
        View v = View.inflate(activity, R.layout.rangy, null);
        leftIndex = verseRef.verseInChapter;
        rightIndex = verseRef.verseInChapter;
        tickEnd = verseRef.verseCount;
        RangeBar rangeBar = v.findViewById(R.id.rangebar);
        TextView superTitle = v.findViewById(R.id.superTitle);
        TextView leftIndexValue = v.findViewById(R.id.leftIndexValue);
        TextView rightIndexValue = v.findViewById(R.id.rightIndexValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        superTitle.setText(getString(R.string.rangySuperTitleText, getString(action)));
        builder.setPositiveButton(action, new DialogClickListener3(this, callback, rangeBar, 3));
        // negative button text and action
        builder.setNegativeButton(R.string.cancel, new DialogDismissListener(this, 2));

        // Removing a highlight narrows the range to the run of consecutive highlighted verses
        // around the tapped one.
        if(action == R.string.rangyTitleRemoveHighlight) {
            String partial = Integer.toString(verseRef.verse);
            int highlightGroup = 0;
            //figure out the highlight group
            highlightDb.ensureOpen();
            Cursor query = highlightDb.database.query("h_entries",
                    new String[]{"highlight_id"}, "bibleID=?", new String[]{partial}, null, null, null);
            // With no row for the tapped verse, the group stays 0.
            if (query.moveToFirst())
                highlightGroup = query.getInt(query.getColumnIndexOrThrow("highlight_id"));
            query.close();
            //only get the highlight range
            partial = Integer.toString(highlightGroup);
            highlightDb.ensureOpen();
            // Rows of that group in this chapter, ordered by bibleID so the verse numbers come in
            // ascending order.
            query = highlightDb.database.query("h_entries",
                    new String[]{"*"}, "chapterID=? AND highlight_id=?", new String[]{Integer.toString(verseRef.chapter), partial},
                    null, null, "bibleID");
            if (query.moveToFirst()) {
                int leftIndexVal = this.verseRef.verseInChapter;
                int v2 = -1, yesNoHighlight = 0;
                // The loop walks the verses looking for gaps. Example: verses 3,4,5,8,9 with verse
                // 4 tapped. Verse 3 starts a run (min 3), and 4 marks the tapped verse as found.
                // The gap at 8 breaks the loop, so max becomes 5 and the range is 3..5. Had 9 been
                // tapped, the gap at 8 would start a new run (min 8), and the loop would end with
                // range 8..9.
                do {
                    leftIndexVal = new VerseLocation(query.getInt(query.getColumnIndexOrThrow("bibleID"))).verseInChapter;
                    if(leftIndexVal != v2+1){
                        if(yesNoHighlight != 0){
                            leftIndexVal = v2;
                            break;
                        }else
                            minSelection = leftIndexVal;
                    }v2 = leftIndexVal;
                    if(leftIndexVal == this.verseRef.verseInChapter) yesNoHighlight = 1;
                }while(query.moveToNext());
                maxSelection = leftIndexVal;
            }
            query.close();
            // A run of several verses limits both ticks and pins to it and adds a button for only
            // the tapped verse. A single-verse run, or no rows (both bounds stay -1), skips the
            // dialog and reports the tapped verse directly.
            if(minSelection > 0 && maxSelection > 0 && minSelection != maxSelection){
                //only select highlight area
                builder.setNeutralButton(activity.
                        getString(R.string.tappedVerse, Integer.toString(verseRef.verseInChapter)),
                        new DialogClickListener2(this, callback, 6));
                leftIndex = minSelection; rightIndex = maxSelection;
                tickStart = minSelection; tickEnd = maxSelection;
            }else if(minSelection == maxSelection){
                callback.onRangeSelected(verseRef.verseInChapter, verseRef.verseInChapter);
                activity.refreshUi();
                // No dialog is shown on this path, so none is kept.
                this.dialog = null;
                return;
            }

        }else if(action == R.string.rangyButtonCopy){
            superTitle.setText(getString(R.string.rangySuperTitleText, getString(R.string.rangyTitleCopyAppend)));
            builder.setNeutralButton(R.string.rangyButtonAppend, new DialogClickListener2(this, rangeBar, 7));
        }

        rangeBar.setTickStart(tickStart);
        rangeBar.setTickEnd(tickEnd);
        // place both pins; values outside the tick range are rejected
        float leftValue = leftIndex;
        float rightValue = rightIndex;
        rangeBar.setRangePinsByValue(leftValue, rightValue);
        Locale locale = Locale.ENGLISH;
        leftIndexValue.setText("" + leftIndex);
        rightIndexValue.setText("" + rightIndex);
        // set listener
        rangeBar.setOnRangeBarChangeListener(new MultiListener(
                leftIndexValue, 26, rightIndexValue));
        this.dialog = builder.create();
        // Unlike the highlight dialog, which holds typed input, this one may be cancelled by an
        // outside tap.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
    }

    /**
     * Switches the menu to another verse. The write goes to the static bibleId, so every instance
     * sees it, and verseRef is rebuilt. Adapter item 0 gets new header text, and the visible
     * header view is edited in place instead of the adapter being notified.
     */
    public final void changeBible(int userBibleId) {
        this.bibleId = userBibleId;
        this.verseRef = new VerseLocation(userBibleId);
        menuAdapter.items.set(0, new AlwaysFalseCheck(this.context.getResources().getString(R.string.vt_tools, this.verseRef.bookName, this.verseRef.chapterOffset, this.verseRef.verseInChapter)));
        LinearLayout firstItemView = (LinearLayout) this.getListView().getChildAt(0);
        // Adapter item 0 is always updated; the header view only when the first visible row is
        // item 0 and carries the section text view.
        if (this.getListView().getFirstVisiblePosition() == 0 && firstItemView != null && firstItemView.findViewById(R.id.list_item_section_text) != null) {
            TextView headerTextView = (TextView) firstItemView.findViewById(R.id.list_item_section_text);
            headerTextView.setText(this.context.getResources().getString(R.string.vt_tools, this.verseRef.bookName, this.verseRef.chapterOffset, this.verseRef.verseInChapter));
        }
    }
}
