/*
 * Deletes a notebook's notes when a dialog button is pressed. With kind 0, it also removes the
 * notebook row once no notes remain and closes the gap in the notebooks' displayOrder. In both
 * cases it then tells the owner to refresh.
 */
package app.reader;

import android.database.Cursor;
import android.content.DialogInterface;

public final class NotebookDeleteListener implements DialogInterface.OnClickListener {
    public final int kind; // 0 also deletes the emptied notebook, otherwise only its notes
    public final NotebookListFragment owner;
    public final long notebookId;

    public NotebookDeleteListener(NotebookListFragment owner, long notebookId, int indexNew) {
        this.kind = indexNew;
        this.owner = owner;
        this.notebookId = notebookId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> {
                new NotesStore(this.owner.context);
                Cursor cursor;
                BibleDatabase store = NotesStore.store;
                store.ensureOpen();
                store.database.delete("notes", "notebook_id=?", new String[]{
                        Long.toString(notebookId)
                });
                store = NotesStore.store;
                store.ensureOpen();
                store.ensureOpen();
                // The notes are counted again after the delete, and the notebook row is removed
                // only if none are left.
                cursor = store.database.query("notes", new String[]{"notebook_id"}, "notebook_id=?", new String[]{
                        Long.toString(notebookId)
                }, null, null, null);
                int count = cursor.getCount();
                cursor.close();
                if (count == 0) {
                    // This runs before the delete because its subquery reads this notebook's
                    // displayOrder; with orders 0,1,2,3 and this notebook at 1, the rows at 2 and
                    // 3 become 1 and 2.
                    store.execSql("UPDATE notebooks SET displayOrder=displayOrder-1 WHERE displayOrder>" +
                            "(SELECT displayOrder FROM notebooks WHERE _id=" + notebookId + ")");
                    store.database.delete("notebooks", "_id=?", new String[]{
                            Long.toString(notebookId)
                    });
                }
                owner.notifyVerseChange();
            }

            default -> {
                // The notebook row and its displayOrder are left in place; only its notes are
                // removed.
                new NotesStore(owner.context);
                BibleDatabase store = NotesStore.store;
                store.ensureOpen();
                store.database.delete("notes", "notebook_id=?", new String[]{
                        Long.toString(notebookId)
                });
                owner.notifyVerseChange();
            }
        }
    }
}
