/*
 * Dialog button listener that renames a row by id: kind 0 renames a favorites category, and any
 * other kind renames a notebook. Each path reads the typed text and updates the matching table
 * only when that text is non-empty and the name is not already taken. It refreshes the owning
 * fragment for any non-empty text and always closes the fragment's dialog.
 */
package app.reader;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Listener for click events on text input dialogs that need to rename items
 */
public final class RenameDialogListener implements DialogInterface.OnClickListener {
    public final long rowId;
    public final EditText textInput;
    public final Fragment owner;
    public final int kind;

    public RenameDialogListener(Fragment owner, EditText t, long i, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.textInput = t;
        this.rowId = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The owner must match the kind, a FavoritesCategoriesFragment for 0 and a
        // NotebookListFragment otherwise, or the cast fails.
        switch(kind) {
            case 0: {
                FavoritesCategoriesFragment fragment = (FavoritesCategoriesFragment) owner;
                String name = textInput.getText().toString();
                if (!name.isEmpty()) {
                    // The new store object is not kept; the static database field is read right
                    // after it is constructed.
                    new FavoritesStore(fragment.context);
                    BibleDatabase database = FavoritesStore.database;
                    // Rename only if no category has this name yet
                    if (database.getCategoryId(name) == 0L) {
                        // Only the categoryName column changes, on the row whose _id equals rowId.
                        ContentValues values = new ContentValues();
                        values.put("categoryName", name);
                        database.database.update("categories", values, "_id=?", new String[]{Long.toString(rowId)});
                    }
                    // This runs even when the name was taken and nothing was updated.
                    fragment.notifyFavoritesChanged();
                }
                // Empty text skips saving and refreshing but still closes the dialog.
                fragment.dismissRemoveDialog();
                return;
            }
            default: {
                NotebookListFragment fragment = (NotebookListFragment) owner;
                String name = textInput.getText().toString();
                if (!name.isEmpty()) {
                    new NotesStore(fragment.context);
                    BibleDatabase database = NotesStore.store;
                    database.ensureOpen();
                    // A name already in use leaves the row unchanged, yet the fragment is still
                    // told to refresh below.
                    if (database.isNotebookNameAvailable(name)) {
                        ContentValues values = new ContentValues();
                        values.put("notebook_name", name);
                        database.database.update("notebooks", values, "_id=?", new String[]{Long.toString(rowId)});
                    }
                    fragment.notifyVerseChange();
                }
                fragment.dismissDialog();
                return;
            }
        }
    }
}
