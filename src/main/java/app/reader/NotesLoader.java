/*
 * Reads every note of MyNotesFragment.notebookId from the static notes database into a list,
 * copying each cursor row into its own ContentValues; an empty notebook yields an empty list.
 * Before the rows are read, the cursor is given the loader's ForceLoadContentObserver and the
 * notebooks URI as its notification URI.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.zetetic.database.DatabaseUtils;

import org.zendalin.blb.ContentProvider;

public final class NotesLoader extends androidx.loader.content.AsyncTaskLoader {
    public final WeakReference<Context> contextRef;
    public final ForceLoadContentObserver observer;

    public NotesLoader(Context context) {
        super(context);

        // Only a weak reference is kept; loadInBackground uses it for the content resolver.
        contextRef = new WeakReference<>(context);
        observer = new ForceLoadContentObserver();
    }

    @Override
    public ArrayList<ContentValues> loadInBackground() {
        Context context = contextRef.get();
        ArrayList<ContentValues> notes = new ArrayList<>();
        Cursor c = MyNotesFragment.notesDb.getNotesForNotebook(MyNotesFragment.notebookId);
        ContentValues cValues;

        c.registerContentObserver(observer);
        c.setNotificationUri(context.getContentResolver(), ContentProvider.getNoteBooksUri());
        if (c.moveToFirst()) {
            do {
                cValues = new ContentValues();

                DatabaseUtils.cursorRowToContentValues(c, cValues);
                notes.add(cValues);
            } while (c.moveToNext());

        }
        c.close();

        return notes;
    }
}
