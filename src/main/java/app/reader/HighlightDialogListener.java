/*
 * Handles button taps in the highlight dialogs, and mode decides what target and extra hold. Mode
 * 0 saves a category from a name field and color picker on the categories screen. Mode 1 moves
 * highlighted verses from one category to a category picked from a list. Every other mode saves a
 * category from the verse-tap menu and, for a new category, applies it to the current verse. Each
 * path writes to the highlights database first, then refreshes the app cache and any open
 * BibleView or daily reading page.
 */
package app.reader;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.larswerkman.holocolorpicker.ColorPicker;

import app.binding.AppCacheRefresher;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;

public final class HighlightDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final androidx.fragment.app.Fragment fragment;
    /**
     * target and extra are untyped and are cast back in onClick according to mode: a BibleDatabase
     * and a long[] for mode 1, an EditText and a ColorPicker otherwise.
     */
    public final Object target;
    public final Object extra;
    public final long highlightId;

    /**
     * Always builds a mode-1 listener. highlightIds is indexed by the tapped item's position, and
     * highlightId is the category whose verses get moved.
     */
    public HighlightDialogListener(HighlightCategoriesFragment fragment, BibleDatabase dao, long highlightId, long[] highlightIds) {
        this.mode = 1;
        this.fragment = fragment;
        this.target = dao;
        this.highlightId = highlightId;
        this.extra = highlightIds;
    }

    /**
     * For mode 0 the fragment must be a HighlightCategoriesFragment; for any mode other than 0 and
     * 1 it must be a VerseTapMenuFragment, or the cast in onClick fails. A positive highlightId
     * edits that category, while zero or less creates a new one.
     */
    public HighlightDialogListener(androidx.fragment.app.Fragment fragment, EditText editText, ColorPicker colorPicker, long highlightId, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.target = editText;
        this.extra = colorPicker;
        this.highlightId = highlightId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Object extra = this.extra;
        Object target = this.target;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                HighlightCategoriesFragment categories = (HighlightCategoriesFragment) fragment;
                EditText editText = (EditText) target;
                ColorPicker colorPicker = (ColorPicker) extra;
                String editTextValue = editText.getText().toString();
                BibleDatabase dao = BibleDatabase.getInstance(categories.context, "highlights");
                // A blank name writes nothing; only the hideDialog call after this block runs.
                if (!editTextValue.isEmpty()) {
                    androidx.fragment.app.FragmentManager fragmentManager = categories.activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    BibleView bv = (BibleView) fragmentManager.findFragmentByTag("BIBLE_VIEW");
                    int selectedColor = colorPicker.getColor();
                    // Each channel becomes two lowercase hex digits. For example, color 0x80FF8000
                    // gives alpha "80", red "ff", green "80" and blue "00", which is the form the
                    // database calls take.
                    String alpha = String.format("%02x", Color.alpha(selectedColor));
                    String red = String.format("%02x", Color.red(selectedColor));
                    String green = String.format("%02x", Color.green(selectedColor));
                    String blue = String.format("%02x", Color.blue(selectedColor));
                    long highlightId = this.highlightId;
                    // A positive id updates that category's name and color. Otherwise a new
                    // category is added, and the id it returns is the one sent to the BibleView.
                    if (highlightId > 0) {
                        dao.updateHighlight(highlightId, editTextValue, red, green, blue, alpha);
                        AppCacheRefresher appCacheRefresher = new AppCacheRefresher(categories.activity, categories.context);
                        appCacheRefresher.refresh();
                        // The BibleView is optional; when its fragment is not found, only the
                        // database and cache change.
                        if (bv != null) {
                            bv.setHighlight(highlightId, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor), Color.alpha(selectedColor));
                        }
                    } else {
                        long hid = dao.addHighlight(editTextValue, red, green, blue, alpha);
                        AppCacheRefresher appCacheRefresher = new AppCacheRefresher(categories.activity, categories.context);
                        appCacheRefresher.refresh();
                        if (bv != null) {
                            bv.setHighlight(hid, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor), Color.alpha(selectedColor));
                        }
                    }
                    fragmentTransaction.commit();
                    // After a non-empty save, the verse-tap menu is opened again, and the dialog
                    // is hidden in every case.
                    categories.openVerseTapMenu();
                }
                categories.hideDialog();
                break;
            }
            case 1: {
                HighlightCategoriesFragment categories2 = (HighlightCategoriesFragment) fragment;
                BibleDatabase dao2 = (BibleDatabase) target;
                long[] highlightIds = (long[]) extra;
                androidx.fragment.app.FragmentManager fragmentManager = categories2.activity.getSupportFragmentManager();
                BibleView bv = (BibleView) fragmentManager.findFragmentByTag("BIBLE_VIEW");
                // which is the tapped list position, so it must be a valid index into
                // highlightIds. For example, highlightIds {1, 3, 7} and which 2 give newId 7.
                long newId = highlightIds[which];
                String hid = Long.toString(this.highlightId);
                String[] whereArgs = new String[1];
                whereArgs[0] = hid;
                ContentValues values = new ContentValues();
                values.put("highlight_id", newId);
                // ensureOpen must run before dao2.database is used.
                dao2.ensureOpen();
                // All h_entries rows of the old category are reassigned in one update: with
                // highlightId 4 and newId 7, every row tagged 4 becomes 7.
                dao2.database.update("h_entries", values, "highlight_id=?", whereArgs);
                if (bv != null) {
                    long highlightId = highlightIds[which];
                    WebView webView = bv.webView;
                    if (webView != null) {
                        // Sends both old and new ids to the page script; the example above yields
                        // javascript:BLB.Bible.changeHighlight(4, 7).
                        webView.loadUrl("javascript:BLB.Bible.changeHighlight(" + this.highlightId + ", " + highlightId + ")");
                    }
                }
                // Observers of the highlights URI are told the data changed, and then the fragment
                // recomputes its counts.
                categories2.context.getContentResolver().notifyChange(ContentProvider.getHighlightsUri(), null);
                categories2.updateCounts();
                break;
            }
            default: {
                VerseTapMenuFragment verseTapMenu = (VerseTapMenuFragment) fragment;
                EditText editText2 = (EditText) target;
                ColorPicker colorPicker2 = (ColorPicker) extra;
                // The verse context comes from VerseTapMenuFragment's static fields, so it
                // reflects whatever verse was last stored there.
                String[] bibleText = VerseTapMenuFragment.bibleText;
                String categoryValue = editText2.getText().toString();
                // A blank category name does nothing in this mode, and the menu is left as it is.
                if (!categoryValue.isEmpty()) {
                    androidx.fragment.app.FragmentManager fragmentManager2 = verseTapMenu.activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                    Bundle receiveArgs2 = new Bundle();
                    VerseTapMenuFragment frag2 = new VerseTapMenuFragment();
                    BibleView bv2 = (BibleView) fragmentManager2.findFragmentByTag("BIBLE_VIEW");
                    DailyReadingFragment dr = (DailyReadingFragment) fragmentManager2.findFragmentByTag("DAILY_READING_VIEW");
                    int selectedColor2 = colorPicker2.getColor();
                    String alpha = String.format("%02x", Color.alpha(selectedColor2));
                    String red = String.format("%02x", Color.red(selectedColor2));
                    String green = String.format("%02x", Color.green(selectedColor2));
                    String blue = String.format("%02x", Color.blue(selectedColor2));
                    long highlightId2 = this.highlightId;
                    // Editing an existing category recolors it in the BibleView through
                    // setHighlight and in the daily reading page through a direct setHighlight
                    // script call.
                    if (highlightId2 > 0) {
                        VerseTapMenuFragment.highlightDb.updateHighlight(highlightId2, categoryValue, red, green, blue, alpha);
                        AppCacheRefresher appCacheRefresher2 = new AppCacheRefresher(verseTapMenu.activity, verseTapMenu.context);
                        appCacheRefresher2.refresh();
                        if (bv2 != null) {
                            bv2.setHighlight(highlightId2, Color.red(selectedColor2), Color.green(selectedColor2), Color.blue(selectedColor2), Color.alpha(selectedColor2));
                        }
                        if (dr != null) {
                            int redx = Color.red(selectedColor2);
                            int greenx = Color.green(selectedColor2);
                            int bluex = Color.blue(selectedColor2);
                            int alphax = Color.alpha(selectedColor2);
                            // opacity scales alpha into 0..1; for example, alpha 128 gives about
                            // 0.502.
                            float opacity = (float) (alphax / 255.0);
                            WebView webView2 = dr.webView;
                            if (webView2 != null) {
                                webView2.loadUrl("javascript:BLB.Bible.setHighlight(" + highlightId2 + ", " + redx + ", " + greenx + ", " + bluex + ", " + opacity + ")");
                            }
                        }
                    } else {
                        // A new category is also assigned to the current verse (bibleId) before
                        // each open page is told to draw it with newHighlight.
                        long hid = VerseTapMenuFragment.highlightDb.addHighlight(categoryValue, red, green, blue, alpha);
                        VerseTapMenuFragment.highlightDb.setHighlight(VerseTapMenuFragment.bibleId, hid);
                        AppCacheRefresher appCacheRefresher2 = new AppCacheRefresher(verseTapMenu.activity, verseTapMenu.context);
                        appCacheRefresher2.refresh();
                        if (bv2 != null) {
                            int bibleId = VerseTapMenuFragment.bibleId;
                            int redx = Color.red(selectedColor2);
                            int greenx = Color.green(selectedColor2);
                            int bluex = Color.blue(selectedColor2);
                            int alphax = Color.alpha(selectedColor2);
                            float opacity = (float) (alphax / 255.0);
                            WebView webView2 = bv2.webView;
                            if (webView2 != null) {
                                webView2.loadUrl("javascript:BLB.Bible.newHighlight(" + bibleId + ", " + hid + ", " + redx + ", " + greenx + ", " + bluex + ", " + opacity + ")");
                            }
                        }
                        if (dr != null) {
                            int bibleId = VerseTapMenuFragment.bibleId;
                            int redx = Color.red(selectedColor2);
                            int greenx = Color.green(selectedColor2);
                            int bluex = Color.blue(selectedColor2);
                            int alphax = Color.alpha(selectedColor2);
                            float opacity = (float) (alphax / 255.0);
                            WebView webView2 = dr.webView;
                            if (webView2 != null) {
                                webView2.loadUrl("javascript:BLB.Bible.newHighlight(" + bibleId + ", " + hid + ", " + redx + ", " + greenx + ", " + bluex + ", " + opacity + ")");
                            }
                        }
                    }
                    // After a save, the menu is rebuilt. A fresh VerseTapMenuFragment with TOGGLE
                    // false and the same verse id, text and version replaces whatever occupies
                    // blank_menu_two, under the VERSE_TAP_MENU tag.
                    verseTapMenu.dismissDialog();
                    verseTapMenu.showToggle = false;
                    receiveArgs2.putBoolean("TOGGLE", false);
                    receiveArgs2.putInt("BIBLE_ID", VerseTapMenuFragment.bibleId);
                    receiveArgs2.putStringArray("BIBLE_TEXT", VerseTapMenuFragment.bibleText);
                    receiveArgs2.putString("BIBLE_VERSION", VerseTapMenuFragment.bibleVersion);
                    frag2.setArguments(receiveArgs2);
                    transaction2.replace(R.id.blank_menu_two, frag2, "VERSE_TAP_MENU");
                    transaction2.commit();
                }
                break;
            }
        }
    }
}
