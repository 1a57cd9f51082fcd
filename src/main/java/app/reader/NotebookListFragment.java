/*
 * Lists the user's notebooks in a reorderable list. A loader queries the content provider, and
 * onLoadFinished rebuilds the notebooks list the adapter was built on. The adapter gets three
 * SourceHolder callbacks, and the list gets a drag listener. Popups and dialogs are held in fields
 * so onPause can dismiss them. The loader starts in onActivityCreated, after onCreateView has made
 * the adapter its callbacks write to.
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
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;

public class NotebookListFragment extends androidx.fragment.app.Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    public NotebookListAdapter adapter;
    public BibleReaderActivity activity;
    public Context context;
    /**
     * One list instance is shared with the adapter; onLoadFinished clears and refills it in place
     * rather than replacing it.
     */
    public final ArrayList notebooks = new ArrayList<>();
    public final SourceHolder renameCallback = new SourceHolder(this);
    public final SourceHolder deleteCallback = new SourceHolder(this);
    public final SourceHolder openCallback = new SourceHolder(this);
    public AlertDialog dialog = null;
    public PopupMenu popupMenu = null;
    /**
     * Read from the BIBLE_ID argument, where 0 means not given.
     */
    public int bibleId = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = (BibleReaderActivity) getActivity();
        this.context = this.activity.getApplicationContext();
        if (this.getArguments() != null) {
            this.bibleId = this.getArguments().getInt("BIBLE_ID", 0);
        }
        // Fallback for a missing or zero BIBLE_ID. If no BIBLE_VIEW fragment exists, the value
        // stays 0.
        if (this.bibleId == 0) {
            BibleView findFragmentByTag = (BibleView) this.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
            if (findFragmentByTag != null) {
                this.bibleId = findFragmentByTag.scrollToVerse;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.my_notebooks_main, viewGroup, false);
        this.activity.createActionBar(R.drawable.ic_mynotes_2_300, R.drawable.ic_home, R.string.my_notes);
        DragListView dragListView = inflate.findViewById(R.id.notebook_list_main);
        this.adapter = new NotebookListAdapter(this.notebooks);
        dragListView.setLayoutManager(new LinearLayoutManager(this.context));
        dragListView.setAdapter(this.adapter, true);
        // Rows move only vertically and are not snapped to the finger while dragged.
        dragListView.setCanDragHorizontally(false);
        dragListView.setSnapDragItemToTouch(false);
        dragListView.setCustomDragItem(
                new HighlightDragItem(this.activity, R.layout.my_notebooks_item_entry_drag));
        // The three callbacks are set on the adapter before any load finishes, so every row bound
        // later can reach them.
        this.adapter.emptyView = this.renameCallback;
        this.adapter.loadingView = this.deleteCallback;
        this.adapter.errorView = this.openCallback;
        inflate.findViewById(R.id.addNotebook)
                .setOnClickListener(new com.google.android.material.datepicker.n_2(25, this));
        dragListView.setDragListListener(new NotebookDragListener(this));
        return inflate;
    }

    @Override
    public final void onPause() {
        // Closes any popup or dialog still open so neither outlives the paused screen. The dialog
        // goes through dismissDialog so the keyboard is hidden too.
        PopupMenu popupMenu = this.popupMenu;
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (this.dialog != null) {
            dismissDialog();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.activity.refreshUi();
        FirebaseAnalytics firebaseAnalytics =
                this.activity.getAnalytics();
        // One bundle is sent with both a generic screen-view event and a screen-specific event.
        Bundle bundle =
                app.util.BundleFactory.of(
                        "screen_name", "MY_NOTEBOOKS_VIEW", "screen_class", "MY_NOTEBOOKS_VIEW");
        firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        firebaseAnalytics.logEvent("MY_NOTEBOOKS_VIEW", bundle);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // forceLoad starts a fresh query even when initLoader hands back an existing loader, so
        // the list reloads each time the activity is created.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

    /**
     * Requires dialog to be non-null. The keyboard is hidden from the focused view inside the
     * dialog's window before dismissing, since that focus is gone afterwards. The field itself is
     * not cleared.
     */
    public final void dismissDialog() {
        View view;
        Window window = this.dialog.getWindow();
        if (window != null) {
            view = window.getCurrentFocus();
        } else {
            view = null;
        }
        if (view != null) {
            this.activity.hideSoftInputFromWindow(view.findFocus());
        }
        this.dialog.dismiss();
    }

    public final void notifyVerseChange() {
        // Observers of the notebooks URI are told to requery, and an attached verse tap menu also
        // reloads its notebook list through its static loader.
        this.context.getContentResolver().notifyChange(ContentProvider.getNoteBooksUri(), null);
        if ((VerseTapMenuFragment)
                this.activity.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU")
                != null) {
            VerseTapMenuFragment.loadNotebooks();
        }
    }

    @Override
    public final androidx.loader.content.Loader onCreateLoader(int loaderId, Bundle args) {
        // The loader id and arguments are ignored; every load uses the same ContentCursorLoader
        // query.
        return new ContentCursorLoader(this.context, 3);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // Passing null empties the adapter when the loader's data is reset.
        this.adapter.setItemList(null);
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        ArrayList arrayList = this.notebooks;
        arrayList.clear();
        // An empty cursor leaves the list empty. Each row becomes a Pair of its _id as a Long and
        // a map of cCount, notebook_name and displayOrder. A missing column or a non-numeric id
        // throws.
        if (cursor.moveToFirst()) {
            do {
                HashMap hashMap = new HashMap<>();
                hashMap.put("cCount", cursor.getString(cursor.getColumnIndexOrThrow("cCount")));
                hashMap.put(
                        "displayOrder",
                        app.util.BundleFactory.putAndRead(hashMap, "notebook_name", cursor.getString(cursor.getColumnIndexOrThrow("notebook_name")), cursor, "displayOrder"));
                arrayList.add(
                        new androidx.core.util.Pair(
                                Long.valueOf(
                                        cursor.getString(
                                                cursor.getColumnIndexOrThrow("_id"))),
                                hashMap));
            } while (cursor.moveToNext());
        }
        this.adapter.setItemList(arrayList);
    }

    /**
     * Builds and shows the remove confirmation for one notebook Pair. The dialog is kept in the
     * fragment's field so onPause can dismiss it.
     */
    public static void showRemoveDialog(NotebookListFragment notebookListFragment, androidx.core.util.Pair filterItem) {
        long longValue = ((Long) filterItem.first).longValue();
        String count = (String) ((Map) filterItem.second).get("cCount");
        // A missing cCount throws here, and a non-numeric one throws in parseInt.
        Objects.requireNonNull(count);
        int parseInt = Integer.parseInt(count);
        AlertDialog.Builder builder = new AlertDialog.Builder(notebookListFragment.activity);
        builder.setTitle("Remove Notebook?");
        // Wording by count: 1 gives "the 1 note stored in it.", 3 gives "the 3 notes", and 0 or
        // below gives the generic prompt.
        if (parseInt > 0) {
            StringBuilder message = new StringBuilder("You are about to remove this notebook and the ").append(parseInt).append(" note");
            message.append(parseInt > 1 ? "s" : "");
            message.append(" stored in it.");
            builder.setMessage(message.toString());
        } else {
            builder.setMessage("Permanently remove this notebook?");
        }
        // Only the positive button carries the notebook id; the delete itself happens in
        // NotebookDeleteListener.
        builder.setPositiveButton(
                org.zendalin.blb.R.string.remove, new NotebookDeleteListener(notebookListFragment, longValue, 0));
        builder.setNegativeButton(
                org.zendalin.blb.R.string.cancel, new DialogClickListener(0));
        notebookListFragment.dialog = builder.create();
        notebookListFragment.dialog.show();
    }
}
