/*
 * Handles the notebook choice for a selected verse range. note_choice_new opens the notebook list
 * for the current bible id, and note_choice_current opens the note editor with this listener's
 * mode and row range. note_choice_previous offers a chooser of notebooks that already hold notes.
 * Any other item is ignored but still reported as handled.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;

import org.zendalin.blb.R;

public final class NotebookMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final VerseTapMenuFragment owner;
    public final long startId;
    public final long endId;
    public final int mode;

    public NotebookMenuListener(VerseTapMenuFragment vfragment, long startRowsId, long endRowsId, int mode) {
        this.owner = vfragment;
        startId = startRowsId;
        this.endId = endRowsId;
        this.mode = mode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int count = 0;
        String[] sa = VerseTapMenuFragment.bibleText;
        VerseTapMenuFragment fragment = owner;
        int id = item.getItemId();

        // Each negated test falls through to its own branch, so the deepest block handles
        // note_choice_previous and the two returns below handle current and new.
        if (id != R.id.note_choice_new) {
            if (id != R.id.note_choice_current) {
                if (id != R.id.note_choice_previous) {
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                ArrayList list = VerseTapMenuFragment.notebookList;
                // Only notebooks that already hold notes are offered
                for (Object i : list) {
                    // getAsInteger gives a boxed value, so a row without cCount would fail when
                    // unboxed here.
                    if (((ContentValues) i).getAsInteger("cCount") > 0) {
                        ++count;
                    }
                }

                // The first pass only sizes the arrays. The second fills ids and names at the same
                // index, so a tap on position n in the chooser maps to notebookIds[n]. For
                // example, counts 0, 4 and 2 give two entries: the second and third notebooks.
                long[] notebookIds = new long[count];
                CharSequence[] sequences = new CharSequence[count];
                int cursorIndex = 0;

                for (Object pos : list) {
                    ContentValues contentValues = (ContentValues) pos;
                    if (contentValues.getAsInteger("cCount") > 0) {
                        notebookIds[cursorIndex] = (long) contentValues.getAsInteger("_id");
                        sequences[cursorIndex] = contentValues.getAsString("notebook_name");
                        cursorIndex++;
                    }
                }

                builder.setTitle("Select Notebook");
                // NoteEditListener receives only the filtered ids, so its positions match the
                // names shown.
                builder.setItems(sequences, new NoteEditListener(fragment, notebookIds, 0));
                builder.setNegativeButton("Cancel", new DialogClickListener(1));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
            // Reuses the range and mode given at construction to open the editor on the current
            // note.
            fragment.openNoteEditor(mode, startId, endId);
            return true;
        }
        fragment.openMyNotebooks(VerseTapMenuFragment.bibleId);
        return true;
    }
}
