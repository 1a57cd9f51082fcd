/*
 * Answers the buttons of several dialogs, choosing its action by kind and casting owner and data
 * to the types that kind expects. Kinds 0 to 5 act on backups, favorite categories, favorites,
 * history, notebooks and notes, mostly writing to a shared store and then refreshing the owning
 * fragment. Kind 6 and any other value finish a verse-range choice on the verse tap menu. which is
 * read only by kinds 2 and 5, as an index into the fragment's id array, so the dialog's items must
 * be in the same order as that array.
 */
package app.reader;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.appyvet.rangebar.RangeBar;

import java.io.File;
import java.util.ArrayList;

import org.zendalin.blb.R;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    // kind selects which dialog this listener answers
    public final int kind;
    public final androidx.fragment.app.Fragment owner;
    public final Object data;

    public DialogClickListener2(androidx.fragment.app.Fragment owner, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        int index = 0;
        Object data = this.data;
        androidx.fragment.app.Fragment owner = this.owner;
        switch (kind) {
            case 0:
                {
                    BackupFragment fragment = (BackupFragment) owner;
                    ArrayList list = (ArrayList) data;
                    // Disables the back callback before the deletes run.
                    fragment.selectedIndex = 0;
                    fragment.backCallback.setEnabled(false);
                    int size = list.size();
                    // Each listed backup file is deleted under backupDir; a failed delete is only
                    // logged, so the loop still reaches the remaining files.
                    while (index < size) {
                        Object item = list.get(index);
                        index++;
                        BackupInfo info = (BackupInfo) item;
                        fragment.backupManager.getClass();
                        String path = BibleBackupAgent.backupDir + "/" + info.path;
                        File file = new File(path);
                        if (!file.delete()) {
                            Log.i("APP_BACKUP", "Failed to delete file:" + file.getPath());
                        }
                    }
                    fragment.backupManager.getClass();
                    // Re-listing from disk keeps the adapter in step with the files that actually
                    // remain, including any that failed to delete.
                    ArrayList refreshed = fragment.backups = BibleBackupAgent.listBackups();
                    BackupListAdapter adapter = fragment.adapter;
                    adapter.items = refreshed;
                    adapter.notifyDataSetChanged();
                    // An empty result switches the title to the empty-list text instead of the
                    // selection prompt.
                    if (fragment.backups.size() == 0) {
                        fragment.binding.titleText.setText(R.string.emptyText);
                    } else {
                        fragment.binding.titleText.setText(R.string.bu_rs_select);
                    }
                    return;
                }
            case 1:
                {
                    FavoritesCategoriesFragment fragment = (FavoritesCategoriesFragment) owner;
                    String name = ((EditText) data).getText().toString();
                    // An empty name adds nothing, but the dialog is dismissed either way.
                    if (!name.isEmpty()) {
                        // A FavoritesStore is created before its static database is used.
                        new FavoritesStore(fragment.context);
                        FavoritesStore.database.addCategory(name);
                        fragment.notifyFavoritesChanged();
                    }
                    fragment.dismissRemoveDialog();
                    return;
                }
            case 2:
                {
                    FavoritesFragment fragment = (FavoritesFragment) owner;
                    CommentaryRowHolder holder = (CommentaryRowHolder) data;
                    fragment.getClass();
                    new FavoritesStore(fragment.appContext);
                    // which is the chosen dialog item, so which 2 picks categoryIds[2]; a value
                    // outside the array throws ArrayIndexOutOfBoundsException.
                    long categoryId = fragment.categoryIds[which];
                    int bookId = holder.bookId;
                    // The verse stays in this category, so its row stays in the list.
                    FavoritesStore.database.addFavorite(bookId, categoryId);
                    return;
                }
            case 3:
                {
                    HistoryFragment fragment = (HistoryFragment) owner;
                    SearchResultRow row = (SearchResultRow) data;
                    int rowId = row.rowId;
                    // The row whose _id matches the most recent history entry is not deleted from
                    // the database; with a last entry of 7 and a rowId of 7 the delete is skipped,
                    // yet the list below is still updated.
                    if (HistoryManager.lastHistoryEntry.getAsInteger("_id").intValue() != rowId) {
                        BibleDatabase historyDb = HistoryManager.historyDb;
                        historyDb.ensureOpen();
                        historyDb.database.delete("history", "_id=?", new String[]{Integer.toString(rowId)});
                    }
                    int book = row.book;
                    // The adapter is touched only while the fragment is attached; the message is
                    // shown either way.
                    if (fragment.isAdded()) {
                        // book 0 clears the whole list; any other value removes the row at that
                        // index of adapter.rows.
                        if (book == 0) {
                            fragment.adapter.clear();
                        } else {
                            HistoryAdapter adapter = fragment.adapter;
                            adapter.remove((ContentValues) adapter.rows.get(book));
                        }
                        fragment.adapter.notifyDataSetChanged();
                    }
                    fragment.activity.showMessage(R.string.history_item_cleared);
                    return;
                }
            case 4:
                {
                    NotebookListFragment fragment = (NotebookListFragment) owner;
                    EditText text = (EditText) data;
                    fragment.getClass();
                    String name = text.getText().toString();
                    if (!name.isEmpty()) {
                        new NotesStore(fragment.context);
                        NotesStore.store.addNotebook(name);
                        fragment.notifyVerseChange();
                    }
                    fragment.dismissDialog();
                    return;
                }
            case 5:
                {
                    MyNotesFragment fragment = (MyNotesFragment) owner;
                    RowHolder2 holder = (RowHolder2) data;
                    fragment.getClass();
                    new NotesStore(fragment.appContext);
                    // holder.count carries the note's _id, which NotesAdapter.getView stores
                    // there.
                    long count = holder.count;
                    // which indexes notebookIds. The note stays in this list; its copy goes to the other notebook.
                    long notebookId = fragment.notebookIds[which];
                    NotesStore.store.copyNotesToNotebook(count, notebookId);
                    return;
                }
            case 6:
                {
                    VerseTapMenuFragment fragment = (VerseTapMenuFragment) owner;
                    VerseRangeListener listener = (VerseRangeListener) data;
                    int verseInChapter = fragment.verseRef.verseInChapter;
                    // Start and end are the same verse, so the range is just the tapped verse.
                    listener.onRangeSelected(verseInChapter, verseInChapter);
                    fragment.dismissDialog();
                    fragment.activity.refreshUi();
                    return;
                }
            default:
                {
                    VerseTapMenuFragment fragment = (VerseTapMenuFragment) owner;
                    RangeBar rangeBar = (RangeBar) data;
                    String[] bibleText = VerseTapMenuFragment.bibleText;
                    new VerseActionListener(fragment, 0)
                            .onRangeSelected(Integer.parseInt(rangeBar.getLeftPinValue()), Integer.parseInt(rangeBar.getRightPinValue()));
                    fragment.dismissDialog();
                    fragment.activity.refreshUi();
                    return;
                }
        }
    }

    /**
     * Shortcut for a history-item listener, with kind fixed at 3.
     */
    public DialogClickListener2(HistoryFragment owner, HistoryManager manager, SearchResultRow data) {
        kind = 3;
        this.owner = owner;
        this.data = data;
    }
}
