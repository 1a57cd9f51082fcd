/*
 * Drives a two-step dialog for choosing a note to edit. Mode 0 treats the clicked position as an
 * index into notebook ids, lists that notebook's notes and shows a second dialog backed by a new
 * listener in mode 1. Mode 1 treats the position as an index into note ids, loads that note into
 * the shared static defaultNoteValues, writes it back with updateNote and opens the note editor
 * for it. The noteIds array must line up with the items of the dialog this listener is attached
 * to.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import org.zendalin.blb.R;

public final class NoteEditListener implements DialogInterface.OnClickListener {
    public final VerseTapMenuFragment activity;
    public final long[] noteIds;
    /**
     * 0 for the notebook step, any other value for the note step.
     */
    public final int mode;
    public NoteEditListener(VerseTapMenuFragment activity, long[] noteIds, int i) {
        this.mode=i;
        this.activity = activity;
        this.noteIds = noteIds;
    }

    @Override
    public final void onClick(DialogInterface unused, int position) {
        long queryId;
        String[] proj;
        long id;
        Cursor cursor;
        switch (this.mode) {
            case 0:
                proj = VerseTapMenuFragment.bibleText;
                id = noteIds[position];
                VerseTapMenuFragment activity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
                // Both arrays are sized by the row count, so an empty notebook yields an empty
                // dialog list.
                cursor = VerseTapMenuFragment.notebookDb.getNotesForNotebook(id);
                CharSequence[] list = new CharSequence[cursor.getCount()];
                long[] idlist = new long[cursor.getCount()];

                // position is reused here as the write index into both arrays.
                position = 0;
                if (cursor.moveToFirst()) {
                    do {
                        // Ids are read as int and widened to long.
                        idlist[position] = 1L * cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        list[position] = cursor.getString(cursor.getColumnIndexOrThrow("noteTitle"));
                        position++;
                    } while (cursor.moveToNext());
                }
                cursor.close();

                builder.setTitle("Select Note to Edit");
                // The second dialog's listener gets idlist, so its item positions map to these
                // note ids.
                builder.setItems(list, new NoteEditListener(activity, idlist,1));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener(1));
                builder.create().show();
                break;
            default:
                proj = VerseTapMenuFragment.bibleText;
                VerseTapMenuFragment activity1 = this.activity;
                queryId = noteIds[position];
                cursor = VerseTapMenuFragment.notebookDb.getNoteById(queryId);
                if (cursor.moveToFirst()) {
                    // Each column is copied into the shared static defaultNoteValues, which the
                    // editor call below reads back.
                    VerseTapMenuFragment.defaultNoteValues.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    VerseTapMenuFragment.defaultNoteValues.put("notebook_id", cursor.getLong(cursor.getColumnIndexOrThrow("notebook_id")));
                    VerseTapMenuFragment.defaultNoteValues.put("bibleID", cursor.getInt(cursor.getColumnIndexOrThrow("bibleID")));
                    VerseTapMenuFragment.defaultNoteValues.put("noteTitle", cursor.getString(cursor.getColumnIndexOrThrow("noteTitle")));
                    VerseTapMenuFragment.defaultNoteValues.put("noteData", cursor.getString(cursor.getColumnIndexOrThrow("noteData")));
                    VerseTapMenuFragment.defaultNoteValues.put("timestamp", cursor.getInt(cursor.getColumnIndexOrThrow("timestamp")));
                    // Writes the note back with the values just read; timestamp is kept in
                    // defaultNoteValues but not passed.
                    VerseTapMenuFragment.notebookDb.updateNote(VerseTapMenuFragment.defaultNoteValues.getAsLong("_id"), VerseTapMenuFragment.defaultNoteValues.getAsLong("notebook_id"), VerseTapMenuFragment.defaultNoteValues.getAsInteger("bibleID"), VerseTapMenuFragment.defaultNoteValues.getAsString("noteTitle"), VerseTapMenuFragment.defaultNoteValues.getAsString("noteData"));
                }
                cursor.close();
                // These reads use defaultNoteValues, so if no row was found they see whatever an
                // earlier call left there.
                long notebookId = VerseTapMenuFragment.defaultNoteValues.getAsLong("notebook_id");
                id = VerseTapMenuFragment.defaultNoteValues.getAsLong("_id");

                // Opens the editor for the note's verse, notebook and note id.
                activity1.openNoteEditor(VerseTapMenuFragment.defaultNoteValues.getAsInteger("bibleID"), notebookId, id);
                break;
        }
    }
}
