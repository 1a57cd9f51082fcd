/*
 * Loads the rows of a favorites category (task type 0) or of a highlight (any other type) on the
 * loader's background thread, and fills each row's scriptText with formatted verse narration. Both
 * branches take the same path. First they copy the entries into ContentValues with an empty
 * scriptText and collect their bibleIDs. Then they fetch narration either from the local
 * BibleDatabase of the version stored under BIBLE_VERSION_01 or, when that version's isSelected()
 * is true and FavoritesFragment.isSplitLayout or HighlightsFragment.subscribed is set, from a web
 * service. Fetched HTML is recoloured for red-letter text and has footnotes stripped; when neither
 * source applies, the narration switch is disabled with a note instead.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.zetetic.database.DatabaseUtils;

import androidx.loader.content.AsyncTaskLoader;
import app.network.ApiClient;
import android.text.TextUtils;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleReaderBase;
import org.zendalin.blb.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loader that fetches verse narration text for favorites (type 0) or highlights
 */
public final class NarrationTask extends AsyncTaskLoader {

    /**
     * Held weakly, so this loader does not by itself keep the context reachable; it is read once
     * at the start of each load.
     */
    public final WeakReference contextRef;
    /**
     * The activity supplies the session values (bibleStore, apkHostname, content, sID) and the
     * default preferences.
     */
    public final WeakReference activityRef;
    /**
     * The narration toggle, changed only in the case where no narration source applies.
     */
    public final WeakReference materialRef;
    /**
     * 0 selects the favorites branch; every other value falls to the default branch, which handles
     * highlights.
     */
    public final int taskType;

    /**
     * Only stores the arguments; all work happens in loadInBackground, and super(context) gives
     * the base Loader its own context.
     */
    public NarrationTask(final BibleReaderActivity act, final Context context, final SwitchMaterial button, final int type) {
        super(context);
        taskType = type;
        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(act);
        materialRef = new WeakReference<>(button);
    }

    @Override
    public final Object loadInBackground() {
        // Both cases return an ArrayList<ContentValues>, one entry per stored row, in cursor
        // order.
        switch (taskType) {
            case 0:
                Context context = (Context)contextRef.get();
                BibleReaderBase activity = (BibleReaderActivity)activityRef.get();
                SwitchMaterial narrateSwitch = (SwitchMaterial)materialRef.get();
                // Maps version codes such as the BIBLE_VERSION_01 value to BibleVersion objects;
                // the lookup below uses the current code as key.
                LinkedHashMap bibleStore = (LinkedHashMap)activity.getSessionValue("bibleStore");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

                // fetch favorites data for display
                ArrayList<ContentValues> favoritesList = new ArrayList<>();

                // The category and the store are both static fields of FavoritesFragment, so they
                // must be set before this loader runs.
                Cursor favoritesCursor = FavoritesFragment.favoritesStore.getFavorites(FavoritesFragment.categoryId);
                // Falls back to "kjv" when no version has been saved.
                String CURRENT_BIBLE = prefs.getString("BIBLE_VERSION_01", "kjv");
                ArrayList<Integer> idList = new ArrayList<Integer>();
                ContentValues cv;
                BibleVersion bibleVersion = ((BibleVersion)bibleStore.get(CURRENT_BIBLE));
                // Each row is copied whole, and scriptText is preset to "" so an entry that no
                // source fills still carries the key.
                if (favoritesCursor.moveToFirst()) {
                    do {
                        cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(favoritesCursor, cv);
                        cv.put("scriptText", "");
                        // add content object to content list
                        favoritesList.add(cv);
                        // add resultId to idList
                        idList.add(favoritesCursor.getInt(favoritesCursor.getColumnIndexOrThrow("bibleID")));
                    } while (favoritesCursor.moveToNext());
                }
                // The favorites cursor is closed before the second query or any network call.
                favoritesCursor.close();

                // An empty category skips every lookup, leaves the switch untouched and returns an
                // empty list.
                if (!idList.isEmpty()) {
                    // A false isSelected() means the narration is read from the version's own
                    // local database by bibleID.
                    if (!bibleVersion.isSelected()) {
                        BibleDatabase database = BibleDatabase.getInstance(context,CURRENT_BIBLE);
                        Cursor cursor = database.getBiblesByIds(idList);

                        // j walks favoritesList in step with the result cursor: a result row fills
                        // entry j only when its bibleID equals that entry's, and only then does j
                        // advance. The pairing therefore expects both sequences in the same
                        // bibleID order. For example, favorites [10, 20] and results [10, 20] fill
                        // both entries, while a result whose id differs from entry j is passed
                        // over.
                        int j = 0;
                        if (cursor.moveToFirst()) {
                            do {
                                cv = favoritesList.get(j);
                                if (cv.getAsLong("bibleID") == cursor.getLong(cursor.getColumnIndexOrThrow("bibleID"))) {
                                    String scriptText = cursor.getString(cursor.getColumnIndexOrThrow("Narration"));
                                    // The words-of-Christ colour depends on the fragment's
                                    // darkTheme flag, so recoloured text matches the current
                                    // theme.
                                    int woc = context.getColor(R.color.woc);
                                    if (FavoritesFragment.darkTheme) {
                                        woc = context.getColor(R.color.woc_dark);
                                    }
                                    // Drops the alpha byte of an opaque ARGB colour: 0xFFCC0000
                                    // gives "ffcc0000", and substring(2) leaves "cc0000" for the
                                    // font tag.
                                    String htmlWoC = Integer.toHexString(woc).substring(2);

                                    // RED_LETTER defaults to on; every span becomes a font tag,
                                    // and only class "rl" spans get the colour.
                                    if (prefs.getBoolean("RED_LETTER", true)) {
                                        scriptText = scriptText.replace("<span class=\"rl\">", "<font color=\"#" + htmlWoC + "\">").replace("</span>", "</font>").replace("<span>", "<font>");
                                    }
                                    // strip footnote links from scripture
                                    cv.put("scriptText", scriptText.replaceAll("<footnote num=[^>]+>]", ""));
                                    // set content object in content list
                                    favoritesList.set(j, cv);
                                    // Advanced only after a match, which is what keeps j and the
                                    // cursor paired.
                                    j++;
                                }
                            } while (cursor.moveToNext());
                        }
                        // The result cursor is closed here; the database instance itself stays as
                        // getInstance returned it.
                        cursor.close();
                    }
                    else if (FavoritesFragment.isSplitLayout) {
                        // use the API
                        String apkRoot = (String)activity.getSessionValue("apkHostname");
                        // The service URL is the apkHostname session value followed directly by
                        // the content value, with no separator added.
                        String content = (String)activity.getSessionValue("content");

                        String servicePath = apkRoot + content;

                        String sID = (String)activity.getSessionValue("sID");

                        // For example, ids [101, 102] become "101,102", sent as one bibleIDList
                        // parameter.
                        String bibleIDlist = TextUtils.join(",", idList);

                        ArrayList<Pair<String, String>> params = new ArrayList<>();
                        // The service takes the version's short display name, the id list, a
                        // MultipleVerses request type and a JSON return type.
                        params.add(new Pair<>("t", bibleVersion.getVersionShortDisplay()));
                        params.add(new Pair<>("bibleIDList", bibleIDlist));
                        params.add(new Pair<>("rt", "MultipleVerses"));
                        params.add(new Pair<>("returnType", "json"));

                        // Stays null when the fetch throws IOException, so parsing is skipped and
                        // every scriptText stays "".
                        String jsonString = null;
                        try {
                            jsonString = ApiClient.fetch(servicePath, params, sID);
                        } catch (IOException e) {
                            // leave the narration text empty
                        }

                        // process json response
                        if (jsonString != null) {
                            try {
                                // The response is expected as an array of objects, each giving a
                                // bibleID as a string and its narration.
                                JSONArray jsonArr = new JSONArray(jsonString);

                                // The same in-step matching as the local path: response objects
                                // must come in the list's bibleID order.
                                int j = 0;
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject obj = jsonArr.getJSONObject(i);
                                    String scriptText = "";
                                    long bibleID = 0;
                                    // Keys are scanned rather than read directly, so an object
                                    // lacking bibleID keeps 0 and one lacking narration keeps "".
                                    Iterator key = obj.keys();
                                    while (key.hasNext()) {
                                        String keyStr = (String) key.next();
                                        if ("bibleID".equals(keyStr)) {
                                            // Parsed in base 10; a non-numeric value throws
                                            // NumberFormatException, which the outer catch
                                            // absorbs.
                                            bibleID = Long.parseLong(obj.getString(keyStr), 10);
                                        }
                                        if ("narration".equals(keyStr)) {
                                            scriptText = obj.getString(keyStr);
                                        }
                                    }
                                    // If matched responses run past the end of the list, get(j)
                                    // throws and the outer catch stops parsing with the entries
                                    // filled so far.
                                    cv = favoritesList.get(j);

                                    if (cv.getAsLong("bibleID") == bibleID) {
                                        int woc = context.getColor(R.color.woc);
                                        if (FavoritesFragment.darkTheme) {
                                            woc = context.getColor(R.color.woc_dark);
                                        }
                                        // Same alpha-dropping conversion as the local path, giving
                                        // a six-digit hex colour.
                                        String htmlWoC = Integer.toHexString(woc).substring(2);

                                        if (prefs.getBoolean("RED_LETTER", true)) {
                                            scriptText = scriptText.replace("<span class=\"rl\">", "<font color=\"#" + htmlWoC + "\">").replace("</span>", "</font>").replace("<span>", "<font>");
                                        }
                                        // format table html and strip footnote links
                                        cv.put("scriptText", scriptText.replace("<tr>", "<tr><br />").replace("</th><th>", "</th><th> ").replace("</td><td>", "</td><td> ").replaceAll("<a class=[^>]+>fn</a>", ""));
                                        // set content object in result list
                                        favoritesList.set(j, cv);

                                        // Only a matching object advances j, so an unmatched
                                        // object leaves entry j waiting for the next one.
                                        j++;
                                    }
                                }

                            } catch (Exception e) {
                                // keep whatever text was filled in so far
                            }
                        }

                    } else {
                        // Reached when the version needs the service but split layout is off; the
                        // switch text gains a note about needing an Internet connection.
                        String buttonText = narrateSwitch.getText() + "\n(Requires a reliable Internet connection for online Bibles.)";
                        // A view is changed on the main thread only; this runs on the loader's thread.
                        narrateSwitch.post(() -> {
                            narrateSwitch.setEnabled(false);
                            narrateSwitch.setText(buttonText);
                        });
                    }
                }
                // Always a non-null list, whatever happened to the lookups.
                return favoritesList;
            default:
                // Mirrors the favorites branch, except that rows come from the h_entries table and
                // the service is used only when HighlightsFragment.subscribed is set.
                Context highlightContext = (Context)contextRef.get();
                BibleReaderBase highlightActivity = (BibleReaderActivity)activityRef.get();
                SwitchMaterial highlightNarrationSwitch = (SwitchMaterial)materialRef.get();
                LinkedHashMap highlightBibleStore = (LinkedHashMap)highlightActivity.getSessionValue("bibleStore");
                SharedPreferences highlightPrefs = PreferenceManager.getDefaultSharedPreferences(highlightActivity);

                // fetch highlights data for display
                ArrayList<ContentValues> highlightsList = new ArrayList<>();
                // Uses the static database and highlightId of HighlightsFragment, which must be
                // set before this loader runs; ensureOpen is called before the raw query.
                BibleDatabase highlightsDatabase = HighlightsFragment.database;
                String[] selectionArgs = new String[] {Long.toString(HighlightsFragment.highlightId)};
                highlightsDatabase.ensureOpen();
                // Ordering by bibleID sets the order that the in-step matching below relies on.
                Cursor highlightsCursor = highlightsDatabase.database.query("h_entries", new String[] {"*"}, "highlight_id=?", selectionArgs, null, null, "bibleID");
                String highlightsCurrentBible = highlightPrefs.getString("BIBLE_VERSION_01", "kjv");
                ArrayList<Integer> highlightsIdList = new ArrayList<Integer>();
                ContentValues highlightsCv;
                // Looked up from the session bibleStore by the stored version code, as in the
                // favorites branch.
                BibleVersion highlightsBibleVersion = ((BibleVersion)highlightBibleStore.get(highlightsCurrentBible));
                if (highlightsCursor.moveToFirst()) {
                    do {
                        highlightsCv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(highlightsCursor, highlightsCv);
                        highlightsCv.put("scriptText", "");
                        // add content object to content list
                        highlightsList.add(highlightsCv);
                        // add resultId to idList
                        highlightsIdList.add(highlightsCursor.getInt(highlightsCursor.getColumnIndexOrThrow("bibleID")));
                    } while (highlightsCursor.moveToNext());
                }
                highlightsCursor.close();
                // With no highlight entries, nothing is fetched and an empty list is returned.
                if (!highlightsIdList.isEmpty()) {
                    if (!highlightsBibleVersion.isSelected()) {
                        BibleDatabase highlightsDb = BibleDatabase.getInstance(highlightContext,highlightsCurrentBible);
                        Cursor highlightsResultCursor = highlightsDb.getBiblesByIds(highlightsIdList);
                        // Advances only when a result row's bibleID equals entry highlightsJ's, so
                        // both must follow the same bibleID order.
                        int highlightsJ = 0;
                        if (highlightsResultCursor.moveToFirst()) {
                            do {
                                highlightsCv = highlightsList.get(highlightsJ);
                                if (highlightsCv.getAsLong("bibleID") == highlightsResultCursor.getLong(highlightsResultCursor.getColumnIndexOrThrow("bibleID"))) {
                                    String highlightsScriptText = highlightsResultCursor.getString(highlightsResultCursor.getColumnIndexOrThrow("Narration"));
                                    int highlightsWoc = highlightContext.getColor(R.color.woc);
                                    if (HighlightsFragment.darkTheme) {
                                        highlightsWoc = highlightContext.getColor(R.color.woc_dark);
                                    }
                                    // For an opaque colour, this drops the two alpha hex digits,
                                    // as in the favorites branch.
                                    String highlightsHtmlWoC = Integer.toHexString(highlightsWoc).substring(2);

                                    if (highlightPrefs.getBoolean("RED_LETTER", true)) {
                                        // replaceAll reads these as regexes, but they contain no
                                        // metacharacters, so they act as literal replacements.
                                        highlightsScriptText = highlightsScriptText.replaceAll("<span class=\"rl\">", "<font color=\"#" + highlightsHtmlWoC + "\">").replaceAll("</span>", "</font>").replaceAll("<span>", "<font>");
                                    }
                                    // strip footnote links from scripture
                                    highlightsCv.put("scriptText", highlightsScriptText.replaceAll("<footnote num=[^>]+>]", ""));
                                    // set content object in content list
                                    highlightsList.set(highlightsJ, highlightsCv);
                                    highlightsJ++;
                                }
                            } while (highlightsResultCursor.moveToNext());
                        }
                        highlightsResultCursor.close();
                    }
                    else if (HighlightsFragment.subscribed) {// use the API
                        // The service URL is built from the same session values as the favorites
                        // branch: hostname plus content.
                        String highlightsApkRoot = (String)highlightActivity.getSessionValue("apkHostname");
                        String highlightsContent = (String)highlightActivity.getSessionValue("content");
                        String highlightsServicePath = highlightsApkRoot + highlightsContent;

                        String highlightsSID = (String)highlightActivity.getSessionValue("sID");
                        // Comma-joined ids, e.g. [5, 9] gives "5,9".
                        String highlightsBibleIDlist = TextUtils.join(",", highlightsIdList);
                        ArrayList<Pair<String, String>> highlightParams = new ArrayList<>();
                        highlightParams.add(new Pair<>("t", highlightsBibleVersion.getVersionShortDisplay()));
                        highlightParams.add(new Pair<>("bibleIDList", highlightsBibleIDlist));
                        highlightParams.add(new Pair<>("rt", "MultipleVerses"));
                        highlightParams.add(new Pair<>("returnType", "json"));
                        // Stays null on IOException, which leaves every highlight's scriptText as
                        // "".
                        String highlightsJsonString = null;
                        try {
                            highlightsJsonString = ApiClient.fetch(highlightsServicePath, highlightParams, highlightsSID);
                        } catch (IOException e) {
                            // leave the narration text empty
                        }

                        // process json response
                        if (highlightsJsonString != null) {
                            try {
                                JSONArray highlightJsonArr = new JSONArray(highlightsJsonString);
                                // Response objects are paired with list entries in order, as in
                                // the local path.
                                int highlightJ = 0;
                                for (int highlightI = 0; highlightI < highlightJsonArr.length(); highlightI++) {
                                    JSONObject highlightObj = highlightJsonArr.getJSONObject(highlightI);
                                    String highlightsScriptText = "";
                                    long highlightsBibleID = 0;
                                    Iterator highlightKey = highlightObj.keys();
                                    while (highlightKey.hasNext()) {
                                        String highlightKeyStr = (String) highlightKey.next();
                                        if ("bibleID".equals(highlightKeyStr)) {
                                            // A malformed id throws, and the catch below keeps the
                                            // entries already filled.
                                            highlightsBibleID = Long.parseLong(highlightObj.getString(highlightKeyStr), 10);
                                        }
                                        if ("narration".equals(highlightKeyStr)) {
                                            highlightsScriptText = highlightObj.getString(highlightKeyStr);
                                        }
                                    }
                                    // Throws when matched responses exceed the list size, and
                                    // parsing then stops inside the catch.
                                    highlightsCv = highlightsList.get(highlightJ);
                                    if (highlightsCv.getAsLong("bibleID") == highlightsBibleID) {
                                        int highlightsWoc = highlightContext.getColor(R.color.woc);
                                        if (HighlightsFragment.darkTheme) {
                                            highlightsWoc = highlightContext.getColor(R.color.woc_dark);
                                        }
                                        String highlightsHtmlWoC = Integer.toHexString(highlightsWoc).substring(2);

                                        if (highlightPrefs.getBoolean("RED_LETTER", true)) {
                                            highlightsScriptText = highlightsScriptText.replace("<span class=\"rl\">", "<font color=\"#" + highlightsHtmlWoC + "\">").replace("</span>", "</font>").replace("<span>", "<font>");
                                        }
                                        // format table html and strip footnote links
                                        highlightsCv.put("scriptText", highlightsScriptText.replace("<tr>", "<tr><br />").replace("</th><th>", "</th><th> ").replace("</td><td>", "</td><td> ").replaceAll("<a class=[^>]+>fn</a>", ""));
                                        // set content object in result list
                                        highlightsList.set(highlightJ, highlightsCv);
                                        // Advanced only on a match, so unmatched objects are
                                        // skipped without moving the list position.
                                        highlightJ++;
                                    }
                                }
                            } catch (Exception e) {
                                // keep whatever text was filled in so far
                            }
                        }
                    } else {
                        // Reached when the version needs the service but there is no subscription;
                        // the switch is disabled and its text gets the connection note.
                        String buttonText = highlightNarrationSwitch.getText() + "\n(Requires a reliable Internet connection for online Bibles.)";
                        // A view is changed on the main thread only; this runs on the loader's thread.
                        highlightNarrationSwitch.post(() -> {
                            highlightNarrationSwitch.setEnabled(false);
                            highlightNarrationSwitch.setText(buttonText);
                        });
                    }
                }

                // Returned even when empty or only partly filled.
                return highlightsList;
        }
    }
}
