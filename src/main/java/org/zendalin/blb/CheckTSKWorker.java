/*
 * Keeps a local TSK table in the "tsk" database in step with a server. doWork first loads settings
 * from the "niosh" database into settingsCache to build the static baseUrl and reads the device's
 * ANDROID_ID. It then asks the server for entries newer than the newest local lastModified and
 * calls storeTsk for each returned tskID. storeTsk reads the static baseUrl and androidId, so it
 * works only after doWork has set them, and all of one run's writes share a single transaction.
 */
package org.zendalin.blb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.util.Pair;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient;

import app.reader.BibleDatabase;

public class CheckTSKWorker extends Worker {
    public static int beta;
    public final BibleDatabase database;
    public final Context context;

    public static String apkHostname;
    public static String manageTsk;
    public static String baseUrl;         // apkHostname + manageTsk
    public static String androidId;

    /**
     * Maps each setting name (sn) to its value (sv) and is filled by doWork.
     */
    public final Hashtable settingsCache = new Hashtable();

    public CheckTSKWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        beta = Integer.parseInt(context.getString(R.string.isBeta));

        database = BibleDatabase.getInstance(context, "tsk");
    }

    @Override
    public final Result doWork() {
        String sql = "";

        Context context = this.context;
        // Settings come from a separate "niosh" database, while TSK rows live in the "tsk"
        // database held in the field.
        BibleDatabase database = BibleDatabase.getInstance(context,"niosh");
        String[] selectionArgs = {Integer.toString(CheckTSKWorker.beta), Integer.toString(1)};
        database.ensureOpen();
        Cursor cursor = database.database.query("settings", new String[]{"*"}, "[b]=? AND [v]=?", selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // Hashtable rejects null keys and values, so a row with a null sn or sv throws
                // here, outside the try below.
                settingsCache.put(cursor.getString(cursor.getColumnIndexOrThrow("sn")), cursor.getString(cursor.getColumnIndexOrThrow("sv")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        apkHostname = (String) settingsCache.get("apkHostname");
        manageTsk = (String) settingsCache.get("manageTSK");

        baseUrl = apkHostname + manageTsk;

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        sql = "SELECT MAX([lastModified]) [lastModified] FROM TSK";
        this.database.ensureOpen();
        cursor = this.database.database.query(sql);

        int lastChecked = 0;
        if (cursor.moveToFirst()) {
            lastChecked = cursor.getInt(cursor.getColumnIndexOrThrow("lastModified"));
        }

        cursor.close();

        // A lastModified of 0 is sent as 1, so the request never carries lastChecked=0.
        if (lastChecked == 0){
            lastChecked = 1;
        }

        ArrayList<Pair<String,String>> getParams = new ArrayList();
        getParams.add(new Pair<>("type", "checkTSK" ));
        getParams.add(new Pair<>("lastChecked", Integer.toString(lastChecked)));

        try {
            // The query is appended with "&" if the base already has a query string and with "?"
            // otherwise, giving e.g. "?type=checkTSK&lastChecked=1".
            String getUrl = baseUrl + (baseUrl.contains("?") ? "&" : "?") + ApiClient.buildQuery(getParams);

            String results = ApiClient.fetch(getUrl, null, androidId);

            // An empty reply opens no transaction and writes nothing.
            if (!results.isEmpty()) {
                JSONArray jsonArray = new JSONArray(results);

                // A failed fetch undoes the whole run, so MAX(lastModified) does not pass the
                // failed entry and the next run asks for it again.
                this.database.database.beginTransaction();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Iterator keyitr = jsonObject.keys();
                        while (keyitr.hasNext()) {
                            String key = (String) keyitr.next();
                            // Only the tskID key of each object is used, and an object without it
                            // is skipped.
                            if ("tskID".equals(key)) {
                                int tskID = jsonObject.getInt(key);

                                storeTsk(tskID);
                            }
                        }
                    }
                    this.database.database.setTransactionSuccessful();
                } finally {
                    this.database.database.endTransaction();
                }
            }
        }
        catch (UnsupportedEncodingException ex) {
        }
        catch (Exception ex) {

        }

        // Success is returned even when a fetch or parse failed inside the try above.
        return Result.success();
    }

    /**
     * Fetches one entry by tskID and writes it into TSK. A fetch or parse failure is rethrown as
     * IllegalStateException, which doWork catches, so the run's transaction is not marked
     * successful.
     */
    public final void storeTsk(int tskID) {

        ArrayList<String> columns = new ArrayList<>(Arrays.asList("tskID", "bibleID", "chapterID", "bookNum", "shortName", "chapter", "verse", "Phrase", "TSK", "lastModified"));

        String getUrl = "";
        String results = "";

        ContentValues contentValues = new ContentValues();

        String baseUrl = CheckTSKWorker.baseUrl;

        ArrayList<Pair<String,String>> getParams = new ArrayList();
        getParams.add(new Pair<>("type", "fetchTSK" ));
        getParams.add(new Pair<>("tskID", Integer.toString(tskID)));

        try {
            getUrl = baseUrl + (baseUrl.contains("?") ? "&" : "?") + ApiClient.buildQuery(getParams);
        }
        catch (UnsupportedEncodingException ex) {
            // Without a URL there is nothing to fetch, so the entry is skipped without error.
            return;
        }

        try {
            results = ApiClient.fetch(getUrl, null, androidId);

            if (!results.isEmpty()) {
                JSONObject jsonObject = new JSONObject(results);

                Iterator keyitr = jsonObject.keys();
                while (keyitr.hasNext()) {
                    String key = (String) keyitr.next();
                    if (columns.contains(key)) {
                        // JSON null is put as SQL NULL instead of being converted by getString.
                        String value = jsonObject.isNull(key) ? null : jsonObject.getString(key);
                        contentValues.put(key, value);
                    }
                }
            }
        }
        catch (Exception ex) {
            throw new IllegalStateException("fetchTSK " + tskID + " failed", ex);
        }

        // Only store the entry when every column was returned
        if (contentValues.size() == columns.size() ) {
            database.ensureOpen();
            // JSON keys are unique and only listed columns are copied, so a size of 10 means all
            // ten were present, nulls included. The update runs first, and zero changed rows means
            // the tskID is new, so it is inserted.
            int update = database.database.update("TSK", contentValues, "tskID=?", new String[]{Integer.toString(tskID)});
            if (update == 0) {
                database.database.insert("TSK", null, contentValues);
            }
        }
    }
}
