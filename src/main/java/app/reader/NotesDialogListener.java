/*
 * Acts on the user's choice from a note's dialog in the notes list. Depending on the mode, it
 * changes the note through the static NotesStore.store, then removes the note from the fragment's
 * list at the row holder's position. Each branch builds a NotesStore from the fragment's context
 * before reading that static store.
 */
package app.reader;

import android.content.DialogInterface;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class NotesDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MyNotesFragment owner;
    public final int noteId;
    public final RowHolder2 item;

    public NotesDialogListener(MyNotesFragment owner, int noteId, RowHolder2 item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.noteId = noteId;
        this.item = item;
    }

    // Mode 0 deletes the note; any other mode moves it to the notebook picked at position n.
    @Override
    public void onClick(DialogInterface dlg, int n) {
        switch (this.mode) {
            case 0: {
                MyNotesFragment owner = this.owner;
                owner.getClass();
                // The new instance is never kept; only the static NotesStore.store is used
                // afterward.
                new NotesStore(owner.appContext);
                String[] args = new String[1];
                long id = this.noteId;
                BibleDatabase store = NotesStore.store;
                // The raw database field is read right after this call, so the store is opened
                // first.
                store.ensureOpen();
                SQLiteDatabase database = store.database;
                // The id is bound as a string to the "_id=?" placeholder, so note 42 becomes "42".
                args[0] = Long.toString(id);
                database.delete("notes", "_id=?", args);
                owner.removeNoteAt(this.item.position);
                break;
            }
            default: {
                MyNotesFragment owner = this.owner;
                owner.getClass();
                new NotesStore(owner.appContext);
                long id = this.noteId;
                // n is the index of the chosen dialog item and maps to a notebook id through
                // notebookIds; an index outside that array throws.
                long notebookId = owner.notebookIds[n];
                NotesStore.store.moveNotesToNotebook(id, notebookId);
                owner.removeNoteAt(this.item.position);
                break;
            }
        }
    }
}
