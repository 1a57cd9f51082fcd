/*
 * A single dialog-button listener whose behaviour is chosen by the integer kind given at
 * construction. The owner object is cast to the type that kind expects only when a button is
 * clicked. Kind 1 unsubscribes from a reading plan by clearing both stored preferences and the
 * fragment's fields. Kind 4 empties the history table, then seeds it with the last history entry.
 * Other kinds finish an activity, dismiss a dialog, hide a dialog or pop the back stack.
 */
package app.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;

import org.zendalin.blb.BibleReaderBase;
import org.zendalin.blb.MainAppLauncher;
import org.zendalin.blb.R;
import org.zendalin.blb.URIHandler;

public final class DialogActionListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Its runtime type must match what the branch for kind casts it to; a mismatch only surfaces
     * as a ClassCastException at click time.
     */
    public final Object owner;
    /**
     * Values 0 to 6 pick a branch; any other value falls to the default branch, which expects a
     * DataResetFragment owner.
     */
    public final int kind;

    public DialogActionListener(int kind, Object owner){
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                ((BibleReaderBase) owner).finish();
                break;
            case 1: //DailyReadingFragment
                DailyReadingFragment2 frag = (DailyReadingFragment2) owner;
                // Stored preferences are reset first and the in-memory copies after, so
                // restartFragment below rebuilds from a state with no plan in both places.
                frag.prefs.putInt(0, "ReadingPlanID");
                frag.prefs.putString("ChaptersRead", "");
                frag.prefs.putStringSet("ChaptersTagged", new HashSet<>());
                frag.prefs.putLong(0L, "StartDate");
                frag.prefs.putBoolean("Accountability", false);
                frag.prefs.putLong(0L, "LastUpdated");
                //reset the data
                frag.planId = 0;
                frag.chaptersReadList = new ArrayList<>();
                frag.startDate = 0L;
                frag.accountability = false;
                frag.lastUpdated = 0L;
                Bundle bundle = new Bundle();
                // The unsubscribe event is logged with an empty parameter bundle.
                frag.analytics.logEvent("DAILY_READING_UNSUBSCRIBE", bundle);
                frag.restartFragment();
                break;
            case 2: //MainAppLauncher
                Activity activity = (MainAppLauncher) owner;
                String[] databaseNames = MainAppLauncher.databaseNames;
                activity.finish();
                break;
            case 3:  //Highlight Categories Fragment
                ((HighlightCategoriesFragment) owner).hideDialog();
                break;
            case 4: //History Fragment (clear all)
                HistoryFragment frag2 = (HistoryFragment) owner;
                // Called for its side effect of initialising the static historyDb; the returned
                // instance is not kept.
                HistoryManager.getInstance(frag2.context);
                BibleDatabase historyDb = HistoryManager.historyDb;
                historyDb.ensureOpen();
                historyDb.ensureOpen();
                // The stored CREATE statement of the history table is read so the table can be
                // rebuilt with the same columns.
                Cursor cursor = historyDb.database.rawQuery("select * from sqlite_master where name = 'history'", null);
                String createSql;
                if (cursor.moveToFirst())
                    createSql = cursor.getString(cursor.getColumnIndexOrThrow("sql"));
                else
                    createSql = null;
                cursor.close();
                // recreate the table from its own schema, or just empty it
                if (createSql != null) {
                    // Drop and re-create leaves an empty table with the original schema; with no
                    // schema row found, only the rows are deleted.
                    historyDb.database.rawExecSQL("DROP TABLE history");
                    historyDb.database.rawExecSQL(createSql);
                } else {
                    historyDb.database.delete("history", null, null);
                }
                // VACUUM rebuilds the database file so the space freed by the drop is returned.
                historyDb.database.rawExecSQL("VACUUM");
                // Writes into the shared static entry, so the cleared table starts with one row,
                // the most recent entry, under id 1.
                HistoryManager.lastHistoryEntry.put("_id", 1);
                BibleDatabase insertDb = HistoryManager.historyDb;
                ContentValues values = HistoryManager.lastHistoryEntry;
                insertDb.ensureOpen();
                insertDb.database.insert("history", null, values);
                // The adapter is cleared only while the fragment is attached; the database is
                // emptied either way.
                if (frag2.isAdded()) {
                    frag2.adapter.clear();
                    frag2.adapter.notifyDataSetChanged();
                }
                frag2.activity.showMessage(R.string.history_all_cleared);
                break;
            case 5:
                ((androidx.fragment.app.FragmentManager) owner).popBackStack();
                break;
            case 6:
                ((BibleDownloadListener) owner).dialog.dismiss();
                break;
            default:
                // Dismisses the activity's dialog if one exists, then finishes that activity.
                URIHandler activity3 = ((DataResetFragment) owner).activity;
                Dialog dialog1 = activity3.dialog;
                if(dialog1 != null)
                    dialog1.dismiss();
                activity3.finish();
        }
    }
}
