/*
 * Handles a choice in a notebook-picking dialog. The picked name identifies the destination
 * notebook, which is created if needed. Each note of the source notebook is then copied (kind 0)
 * or moved (any other kind) into it, and finally the owner is told to refresh.
 */
package app.reader;

import android.content.DialogInterface;
import android.database.Cursor;

public final class CategoryPickListener implements DialogInterface.OnClickListener {
    public final int kind; // 0 for Copy, otherwise Move
    public final NotebookListFragment owner;
    public final long notebookId;
    public final CharSequence[] names;

    public CategoryPickListener(NotebookListFragment owner, long notebookId, CharSequence[] names, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.notebookId = notebookId;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> {
                // The instance is discarded; it is constructed before NotesStore.store is read on
                // the following lines.
                new NotesStore(owner.context);
                // which is the index of the picked item and must lie within names.
                String nbn = names[which].toString();
                Cursor cursor;
                BibleDatabase store = NotesStore.store;
                long newNoteId = store.addNotebook(nbn);
                // An id of 0 from addNotebook is treated as meaning no new row was added, so the
                // existing notebook with that name is looked up instead.
                if (newNoteId == 0) newNoteId = store.getNotebookId(nbn);
                cursor = store.getNotesForNotebook(notebookId);
                // An empty source notebook skips the loop; otherwise notes are copied one id at a
                // time.
                if (cursor.moveToFirst())
                    do {
                        store.copyNotesToNotebook(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), newNoteId);
                    } while (cursor.moveToNext());
                cursor.close();
                owner.notifyVerseChange();
            }

            default -> {
                new NotesStore(owner.context);
                String nbn = names[which].toString();
                Cursor cursor;
                BibleDatabase store = NotesStore.store;
                long newNoteId = store.addNotebook(nbn);
                if (newNoteId == 0) newNoteId = store.getNotebookId(nbn);
                cursor = store.getNotesForNotebook(notebookId);
                cursor.getCount();
                if (cursor.moveToFirst())
                    do {
                        store.moveNotesToNotebook(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), newNoteId);
                    } while (cursor.moveToNext());
                cursor.close();
                owner.notifyVerseChange();
            }
        }
    }
}
