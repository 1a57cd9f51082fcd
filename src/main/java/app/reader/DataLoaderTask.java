/*
 * Runs one of two loads, chosen by the constructor: an account API request, or the notebook,
 * category, default-note and highlight data for the verse-tap menu. m0 does the loading and leaves
 * its output in result or args; w0 then consumes it, so w0 must follow m0 on the same instance.
 * Request results are copied into AccountFragment.responseValues. For the menu, the lists go into
 * static fields of VerseTapMenuFragment and the highlight entries into that fragment's
 * menuAdapter. In menu mode the result field holds the fragment rather than a result.
 */
package app.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Pair;
import android.util.TypedValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.network.ApiClient;
import org.zendalin.blb.R;
import org.json.JSONObject;

public final class DataLoaderTask extends androidx.fragment.app.l_2 {
    /**
     * 0 means the API request and 1 the menu load; every value other than 0 takes the menu
     * branches.
     */
    public final int taskType;
    /**
     * In menu mode this collects the highlight entries that w0 adds to the menu.
     */
    public ArrayList args;
    public Object result;

    public DataLoaderTask(VerseTapMenuFragment verseTapMenuFragment) {
        super(6);
        this.taskType = 1;
        this.args = new ArrayList();
        this.result = verseTapMenuFragment;
    }

    /**
     * This constructor leaves args null, so it must be assigned before m0 runs, because m0 reads
     * its first entry.
     */
    public DataLoaderTask() {
        super(6);
        this.taskType = 0;
    }

    private void prepareCaches() {
    }

    private void releaseCaches() {
    }

    @Override
    public void m0() {
        switch (this.taskType) {
            case 0:
                final DataLoaderTask task = this;
                // The URL is the host name followed by the path held in the first argument's
                // second value. The whole args list is also passed to fetch.
                String url = AccountFragment.apiHostname + (String) ((Pair) task.args.get(0)).second;
                try {
                    task.result = ApiClient.fetch(url, task.args, AccountFragment.stationId);
                } catch (IOException e) {
                    task.result = "{status_code:'405',status_msg:'invalid_request',access_token:'0',sessionID:'0',client_name:''}";
                }
                break;
            default:
                VerseTapMenuFragment verseTapMenuFragment = (VerseTapMenuFragment) this.result;
                // The database handles are stored in static fields of VerseTapMenuFragment, so
                // every instance of it shares them.
                VerseTapMenuFragment.notebookDb = BibleDatabase.getInstance(verseTapMenuFragment.context, "notes");
                VerseTapMenuFragment.categoryDb = BibleDatabase.getInstance(verseTapMenuFragment.context, "favorites");
                // The lists are cleared before reloading so that repeated runs don't append
                // duplicates.
                VerseTapMenuFragment.notebookList.clear();
                BibleDatabase bibleDatabase = VerseTapMenuFragment.notebookDb;
                bibleDatabase.ensureOpen();
                // cCount is a correlated subquery that counts the notes in each notebook. Rows
                // come in displayOrder, and the list keeps that order.
                Cursor rawQuery = bibleDatabase.database.rawQuery("SELECT _id, notebook_name, displayOrder, (SELECT count(_id) FROM notes WHERE notebook_id = nb._id) cCount FROM notebooks nb ORDER by displayOrder", null);
                BibleDatabase bibleDatabase2 = VerseTapMenuFragment.categoryDb;
                bibleDatabase2.ensureOpen();
                Cursor rawQuery2 = bibleDatabase2.database.rawQuery("SELECT _id, categoryName, displayOrder, (SELECT count(_id) FROM favorites WHERE categoryID = nb._id) cCount FROM categories nb ORDER by displayOrder", null);
                if (rawQuery.moveToFirst()) {
                    do {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("notebook_name", rawQuery.getString(rawQuery.getColumnIndexOrThrow("notebook_name")));
                        contentValues.put("_id", Integer.valueOf(rawQuery.getInt(rawQuery.getColumnIndexOrThrow("_id"))));
                        contentValues.put("cCount", Integer.valueOf(rawQuery.getInt(rawQuery.getColumnIndexOrThrow("cCount"))));
                        VerseTapMenuFragment.notebookList.add(contentValues);
                    } while (rawQuery.moveToNext());
                }
                rawQuery.close();
                VerseTapMenuFragment.categoryList.clear();
                if (rawQuery2.moveToFirst()) {
                    do {
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("categoryName", rawQuery2.getString(rawQuery2.getColumnIndexOrThrow("categoryName")));
                        contentValues2.put("_id", Integer.valueOf(rawQuery2.getInt(rawQuery2.getColumnIndexOrThrow("_id"))));
                        contentValues2.put("cCount", Integer.valueOf(rawQuery2.getInt(rawQuery2.getColumnIndexOrThrow("cCount"))));
                        VerseTapMenuFragment.categoryList.add(contentValues2);
                    } while (rawQuery2.moveToNext());
                }
                rawQuery2.close();
                VerseTapMenuFragment.defaultNoteValues = new ContentValues();
                // If fillLatestNote puts nothing into the values, a placeholder is used: note id 0
                // in notebook 1 for the current Bible id, with empty text and timestamp 0.
                VerseTapMenuFragment.notebookDb.fillLatestNote(VerseTapMenuFragment.defaultNoteValues);
                if (VerseTapMenuFragment.defaultNoteValues.size() == 0) {
                    VerseTapMenuFragment.defaultNoteValues.put("_id", 0);
                    VerseTapMenuFragment.defaultNoteValues.put("notebook_id", 1);
                    VerseTapMenuFragment.defaultNoteValues.put("bibleID", Integer.valueOf(VerseTapMenuFragment.bibleId));
                    VerseTapMenuFragment.defaultNoteValues.put("noteTitle", "");
                    VerseTapMenuFragment.defaultNoteValues.put("noteData", "");
                    VerseTapMenuFragment.defaultNoteValues.put("timestamp", 0);
                }
                VerseTapMenuFragment.highlightDb = BibleDatabase.getInstance(verseTapMenuFragment.context, "highlights");
                BibleDatabase bibleDatabase3 = VerseTapMenuFragment.highlightDb;
                bibleDatabase3.ensureOpen();
                Cursor rawQuery3 = bibleDatabase3.database.rawQuery("SELECT _id, h_name, h_red, h_green, h_blue, h_alpha, displayOrder, (SELECT count(_id) FROM h_entries WHERE highlight_id = nb._id) cCount FROM highlights nb ORDER by displayOrder", null);
                if (rawQuery3.moveToFirst() && rawQuery3.moveToFirst()) {
                    do {
                        final int i = rawQuery3.getInt(rawQuery3.getColumnIndexOrThrow("_id"));
                        // Rows with an id of zero or below are left out of the menu.
                        if (i > 0) {
                            // Builds #AARRGGBB from the stored columns, so each must be a
                            // two-digit hex string for Color.parseColor. For example, alpha 80,
                            // red FF, green 00 and blue 00 give #80FF0000.
                            String str = "#" + rawQuery3.getString(rawQuery3.getColumnIndexOrThrow("h_alpha")) + rawQuery3.getString(rawQuery3.getColumnIndexOrThrow("h_red")) + rawQuery3.getString(rawQuery3.getColumnIndexOrThrow("h_green")) + rawQuery3.getString(rawQuery3.getColumnIndexOrThrow("h_blue"));
                            int parseColor = Color.parseColor(str);
                            ArrayList arrayList = this.args;
                            String string = rawQuery3.getString(rawQuery3.getColumnIndexOrThrow("h_name"));

                            GradientDrawable gradientDrawable = (GradientDrawable) verseTapMenuFragment.context.getDrawable(R.drawable.highlights_fg);
                            // mutate gives this drawable its own state, so setting the color
                            // doesn't change other drawables loaded from the same resource.
                            gradientDrawable.mutate();
                            gradientDrawable.setColor(parseColor);

                            // px is one dp in pixels. The colored layer sits over the background,
                            // inset 4dp on the left, top and bottom and 0 on the right; at density
                            // 2 that is 8 pixels each.
                            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, verseTapMenuFragment.context.getResources().getDisplayMetrics());
                            InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, px * 4, px * 4, 0, px * 4);
                            Drawable[] drawableArr = {verseTapMenuFragment.context.getDrawable(R.drawable.highlights_bg), insetDrawable};
                            LayerDrawable layerDrawable = new LayerDrawable(drawableArr);

                            arrayList.add(new MenuItemEntry(string, layerDrawable, i, parseColor));
                        }
                    } while (rawQuery3.moveToNext());
                }
                rawQuery3.close();
                break;
        }
    }

    @Override
    public void w0() {
        switch (this.taskType) {
            case 0:
                try {
                    // Each JSON value is cast to String. A value of another type throws and ends
                    // the copy; keys copied before it stay, and the error is only printed.
                    JSONObject jSONObject = new JSONObject((String) this.result);
                    Iterator<String> keys = jSONObject.keys();
                    while (keys.hasNext()) {
                        final String next = keys.next();
                        final String str = (String) jSONObject.get(next);
                        AccountFragment.responseValues.put(next, str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The account screen reuses this task for every request; its onDestroy ends it.
                break;
            default:
                final VerseTapMenuFragment fragment = (VerseTapMenuFragment) this.result;
                Iterator iterator = this.args.iterator();
                while (iterator.hasNext()) {
                    // The highlight entries collected by m0 are added in query order, and the
                    // add-highlight entry is appended last.
                    ConditionCheck next = (ConditionCheck) iterator.next();
                    fragment.menuAdapter.add(next);
                }
                fragment.menuAdapter.add(new MenuItemEntry(R.string.vt_add_highlight, R.drawable.ic_add_circle_outline_300, false, -256));
                fragment.menuAdapter.notifyDataSetChanged();
                B0();
                break;
        }
    }

    @Override
    public void x0() {
        int i = this.taskType;
    }
}
