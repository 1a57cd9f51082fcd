/*
 * Shows a reorderable list of user highlight categories above two built-in underline categories.
 * onCreate stores the host activity and context, which onCreateView needs to bind the required
 * views, fill the underline counts straight from the highlights database and wire the drag list.
 * onActivityCreated starts loader 0. Its cursor is turned into (id, column map) pairs in items,
 * the same list the adapter already holds. The dialog and popupMenu fields remember what is on
 * screen so that onPause can close it.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.WebViewBinding;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.material.datepicker.n_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.woxthebox.draglistview.DragListView;

import app.util.BundleFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;


public class HighlightCategoriesFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks {
    /**
     * Each entry is a Pair of a Long id and a Map of column name to String value. The adapter gets
     * this exact list, so clearing or refilling it changes what the adapter sees.
     */
    public final ArrayList items = new ArrayList();
    public HighlightListAdapter adapter = null;

    /**
     * The three handlers are separate instances of the same listener class. They are handed to the
     * adapter as selectedItem, hoverItem and pendingItem, and itemClickHandler also serves the two
     * underline rows.
     */
    public final HighlightCategoryClickListener itemClickHandler = new HighlightCategoryClickListener(this);
    public final HighlightCategoryClickListener itemMenuHandler = new HighlightCategoryClickListener(this);
    public final HighlightCategoryClickListener itemDragHandler = new HighlightCategoryClickListener(this);

    public WebViewBinding binding;
    public Context context;
    public BibleReaderActivity activity;
    /**
     * Holds the most recently created dialog. hideDialog dereferences it without a check, so
     * callers test it for null first.
     */
    public AlertDialog dialog = null;
    public PopupMenu popupMenu = null;

    /**
     * The item's map must hold a numeric cCount string: a missing value throws
     * NullPointerException and a non-numeric one throws NumberFormatException. For example, cCount
     * 1 gives "unhighlight 1 verse", 3 gives "3 verses", and 0 gives the plain removal message.
     */
    public static void showRemoveDialog(final HighlightCategoriesFragment fragment, Pair item) {
        long h_index = (long) item.first;
        String s = (String) ((Map) item.second).get("cCount");
        Objects.requireNonNull(s);
        int cCount = Integer.parseInt(s);
        
        final AlertDialog.Builder adb = new AlertDialog.Builder(fragment.activity);
        BibleDatabase bd = BibleDatabase.getInstance(fragment.context, "highlights");
        adb.setTitle("Remove Highlight?");
        if (cCount > 0) {
            adb.setMessage("You are about to remove this highlight and unhighlight " + cCount + " verse" + (cCount > 1 ? "s" : "") + ".");
        } else {
            adb.setMessage("Permanently remove this highlight?");
        }
        // The delete listener gets the highlights database and the item id, so the removal runs
        // only when Remove is pressed.
        adb.setPositiveButton("Remove", new HighlightDeleteListener(fragment, bd, h_index, 0));

        adb.setNegativeButton("Cancel", new DialogClickListener(0));
        fragment.dialog = adb.create();
        fragment.dialog.show();
    }

    /**
     * Builds an item with the same key set as the loader rows, so the built-in underline rows can
     * go through the same click and remove code. The colour and order columns all get the same
     * fixed string instead of database values.
     */
    public static Pair createHighlightItem(int cCount, long _id, String label) {
        Map values = new HashMap();
        values.put("cCount", Integer.toString(cCount));
        values.put("h_name", label);
        values.put("h_red", "ff");
        values.put("h_green", "ff");
        values.put("h_blue", "ff");
        values.put("h_alpha", "ff");
        values.put("displayOrder", "ff");
        return new Pair(_id, values);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the fragment is hosted by any other activity. The application context
        // kept here is used later for database and loader work.
        activity = (BibleReaderActivity) getActivity();
        this.context = activity.getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.createActionBar(R.drawable.ic_highlight_3_300, R.drawable.ic_home, R.string.vt_highlight);
        View view = inflater.inflate(R.layout.my_highlights_categories_main, container, false);
        // Before each lookup, id is set to the view about to be checked. If a lookup returns null,
        // the code falls through to the throw at the end, which names that first missing view.
        int id = R.id.addCategory;
        LinearLayout addCat = (LinearLayout) c4_2.w(view, R.id.addCategory);
        if (addCat != null) {
            id = R.id.double_underline;
            ConstraintLayout buttonDouble = (ConstraintLayout) c4_2.w(view, R.id.double_underline);
            if (buttonDouble != null) {
                id = R.id.du_cCount;
                TextView duCount = (TextView) c4_2.w(view, R.id.du_cCount);
                if (duCount != null) {
                    id = R.id.du_menuOptions;
                    ImageView duMenu = (ImageView) c4_2.w(view, R.id.du_menuOptions);
                    if (duMenu != null) {
                        id = R.id.imageView3;
                        ImageView icDouble = (ImageView) c4_2.w(view, R.id.imageView3);
                        if (icDouble != null) {
                            id = R.id.imageView4;
                            ImageView icSingle = (ImageView) c4_2.w(view, R.id.imageView4);
                            if (icSingle != null) {
                                id = R.id.my_highlights_cat_list_main;
                                DragListView listView = (DragListView) c4_2.w(view, R.id.my_highlights_cat_list_main);
                                if (listView != null) {
                                    id = R.id.single_underline;
                                    ConstraintLayout buttonSingle = (ConstraintLayout) c4_2.w(view, R.id.single_underline);
                                    if (buttonSingle != null) {
                                        id = R.id.su_cCount;
                                        TextView suCount = (TextView) c4_2.w(view, R.id.su_cCount);
                                        if (suCount != null) {
                                            id = R.id.su_menuOptions;
                                            ImageView suMenu = (ImageView) c4_2.w(view, R.id.su_menuOptions);
                                            if (suMenu != null) {
                                                id = R.id.textView3;
                                                TextView tvDouble = (TextView) c4_2.w(view, R.id.textView3);
                                                if (tvDouble != null) {
                                                    id = R.id.textView4;
                                                    TextView tvSingle = (TextView) c4_2.w(view, R.id.textView4);
                                                    if (tvSingle != null) {
                                                        this.binding = new WebViewBinding((ConstraintLayout) view, addCat, buttonDouble, duCount, duMenu, listView, buttonSingle, suCount, suMenu);
                                                        // updateCounts reads views back through binding, so
                                                        // binding has to be assigned before this call.
                                                        updateCounts();
                                                        // The list is still empty here. It fills once the
                                                        // loader started in onActivityCreated delivers its
                                                        // cursor.
                                                        adapter = new HighlightListAdapter(context, items);
                                                        listView.setLayoutManager(new LinearLayoutManager(context));
                                                        listView.setAdapter(adapter, true);
                                                        // Dragging is limited to vertical moves, and the
                                                        // dragged row is not snapped to the touch point.
                                                        listView.setCanDragHorizontally(false);
                                                        listView.setSnapDragItemToTouch(false);
                                                        listView.setCustomDragItem(new HighlightDragItem(this, activity));
                                                        adapter.selectedItem = itemClickHandler;
                                                        adapter.hoverItem = itemMenuHandler;
                                                        adapter.pendingItem = itemDragHandler;
                                                        ((LinearLayout) binding.slidingPanel).setOnClickListener(new n_2(22, this));
                                                        listView.setDragListListener(new HighlightDragListener(this));
                                                        // This is the only successful exit. Every missing
                                                        // view ends in the exception below.
                                                        return (ConstraintLayout) binding.root;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onPause() {
        // The open menu and dialog are closed before pausing. hideDialog also hides the keyboard
        // from the dialog's focused view.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (dialog != null) {
            hideDialog();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume logs the same bundle twice: once as a generic screen view and once under
        // this screen's own event name.
        activity.refreshUi();
        FirebaseAnalytics instance = activity.getAnalytics();
        Bundle bundle = BundleFactory.of("screen_name", "HIGHLIGHTS_CATEGORY_VIEW", "screen_class", "HIGHLIGHTS_CATEGORY_VIEW");
        instance.logEvent("SCREEN_VIEW", bundle);
        instance.logEvent("HIGHLIGHTS_CATEGORY_VIEW", bundle);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // forceLoad starts a load at once, even if the loader already holds data from an earlier
        // run.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

    // The built-in underline categories use fixed ids: -100 single, -99 double.
    public final void updateCounts() {
        BibleDatabase bd_highlights;
        int cCount;
        // Counts h_entries rows whose highlight_id is -100. Only the row count is used, so the
        // bibleID ordering does not affect the result. ensureOpen runs before the database field
        // is touched.
        bd_highlights = BibleDatabase.getInstance(context, "highlights");
        String[] singleArgs = {Long.toString(-100L)};
        bd_highlights.ensureOpen();
        Cursor cursor = bd_highlights.database.query("h_entries", new String[]{"*"}, "highlight_id=?", singleArgs, null, null, "bibleID");
        cCount = cursor.getCount();
        cursor.close();
        bd_highlights = BibleDatabase.getInstance(context, "highlights");
        String[] doubleArgs = {Long.toString(-99L)};
        bd_highlights.ensureOpen();
        Cursor cursor2 = bd_highlights.database.query("h_entries", new String[]{"*"}, "highlight_id=?", doubleArgs, null, null, "bibleID");
        int i = cursor2.getCount();
        cursor2.close();
        ((TextView) binding.webView).setText(getString(R.string.paren_pair, Integer.toString(cCount)));
        View singleUnderline = (ConstraintLayout) binding.histTopButton;
        // The tag carries a synthetic item with the row count, so the click handler and delegate
        // can read the id, name and count from the view itself.
        singleUnderline.setTag(createHighlightItem(cCount, -100L, getString(R.string.vt_single_underline)));
        singleUnderline.setOnClickListener(new n_2(23, itemClickHandler));
        // Mode 0 and mode 1 of ViewClickDelegate tell the single-underline menu button from the
        // double-underline one. Each call replaces the listeners, so their counts stay current.
        binding.histBackButton.setOnClickListener(new ViewClickDelegate(this, cCount, singleUnderline, 0));
        ((TextView) binding.audioPlayer).setText(getString(R.string.paren_pair, Integer.toString(i)));
        View doubleUnderline = (ConstraintLayout) binding.histForwardButton;
        doubleUnderline.setTag(createHighlightItem(i, -99L, getString(R.string.vt_double_underline)));
        doubleUnderline.setOnClickListener(new n_2(23, itemClickHandler));
        binding.audioBibleButton.setOnClickListener(new ViewClickDelegate(this, i, doubleUnderline, 1));
    }

    @Override
    public final Loader onCreateLoader(int loaderId, Bundle args) {
        // The loader id and args are ignored, so any request gets the same cursor loader built
        // with 2.
        return new ContentCursorLoader(context, 2);
    }

    /**
     * A positive id pre-fills the name and colour from the existing highlight. Any other id opens
     * empty fields for a new one. Only the title and the save label differ otherwise.
     */
    public final void showHighlightEditor(CharSequence name, int oldCenterColor, long id) {
        LayoutInflater instantiate = getLayoutInflater();
        View view = instantiate.inflate(R.layout.colorpicker, null, false);
        int id1 = R.id.highlight_name;
        EditText highlightName = (EditText) c4_2.w(view, R.id.highlight_name);
        if (highlightName != null) {
            id1 = R.id.highlight_picker;
            ColorPicker highlightPicker = (ColorPicker) c4_2.w(view, R.id.highlight_picker);
            if (highlightPicker != null) {
                id1 = R.id.saturationbar;
                SaturationBar saturationbar = (SaturationBar) c4_2.w(view, R.id.saturationbar);
                if (saturationbar != null) {
                    RelativeLayout container = (RelativeLayout) view;
                    highlightPicker.addSaturationBar(saturationbar);
                    String saveMessage;
                    int title;
                    // A positive id edits an existing highlight
                    if (id > 0L) {
                        saveMessage = getString(R.string.hl_title_update);
                        highlightName.setText(name);
                        highlightPicker.setColor(oldCenterColor);
                        highlightPicker.setOldCenterColor(oldCenterColor);
                        title = R.string.change_highlight;
                    } else {
                        saveMessage = getString(R.string.hl_title_create);
                        title = R.string.add_highlight;
                    }

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                    mBuilder.setTitle(title);
                    mBuilder.setView(container);
                    activity.showKeyboard();
                    // The save listener keeps the name field, the picker and the id, and reads the
                    // entered values when the button is pressed.
                    mBuilder.setPositiveButton(saveMessage, new HighlightDialogListener(this, highlightName, highlightPicker, id, 0));
                    mBuilder.setNegativeButton(R.string.cancel, new DialogActionListener(3, this));

                    highlightName.requestFocus();
                    dialog = mBuilder.create();
                    // Touches outside the dialog do not cancel it, so a stray tap cannot throw
                    // away the typed name. Only Cancel or Save closes it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                }
            }
        }
        String missingId = view.getResources().getResourceName(id1);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public final void hideDialog() {
        // The window or its focused view may be null. In that case the keyboard step is skipped,
        // and the dialog is still dismissed.
        Window window = dialog.getWindow();
        View view;
        if (window != null) {
            view = window.getCurrentFocus();
        } else {
            view = null;
        }
        if (view != null) {
            activity.hideSoftInputFromWindow(view.findFocus());
        }
        dialog.dismiss();
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Passing null drops the adapter's reference to the list while the loader's data is
        // invalid.
        adapter.setItemList(null);
    }

    public final void openVerseTapMenu() {
        // Returns at once when the fragment is detached, because the transaction below needs the
        // host activity.
        if (!isAdded()) {
            return;
        }
        // The change notification on the highlights URI lets observers of that URI reload. The
        // menu fragment then replaces the blank_menu_two container under the VERSE_TAP_MENU tag.
        context.getContentResolver().notifyChange(ContentProvider.getHighlightsUri(), null);
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction bt = fm.beginTransaction();
        VerseTapMenuFragment menu = new VerseTapMenuFragment();
        bt.replace(R.id.blank_menu_two, menu, "VERSE_TAP_MENU");
        bt.commit();

    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        // Clearing first rebuilds the list from this cursor alone, so old rows never stay behind.
        items.clear();
        if (cursor.moveToFirst()) {
            do {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // Rows with non-positive ids are skipped. This keeps the fixed -100 and -99
                // underline ids out of the list, since updateCounts shows those separately.
                if (id > 0) {
                    final Map values = new HashMap();
                    values.put("cCount", cursor.getString(cursor.getColumnIndexOrThrow("cCount")));
                    // Each call stores one column and returns the value of the next one
                    values.put("displayOrder", BundleFactory.putAndRead(values, "h_alpha", BundleFactory.putAndRead(values, "h_blue", BundleFactory.putAndRead(values, "h_green", BundleFactory.putAndRead(values, "h_red", BundleFactory.putAndRead(values, "h_name", cursor.getString(cursor.getColumnIndexOrThrow("h_name")), cursor, "h_red"), cursor, "h_green"), cursor, "h_blue"), cursor, "h_alpha"), cursor, "displayOrder"));
                    items.add(new Pair(id, values));
                }
            } while (cursor.moveToNext());
        }
        // The adapter gets the same items instance it was built with.
        adapter.setItemList(items);
    }
}
