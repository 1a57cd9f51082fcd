/*
 * Builds and shows an HTML page for one tapped verse: its KJV text with TSK phrases marked, the
 * same verse in the selected bible, a table of TSK phrases with their references, and the text of
 * the referenced verses. x0 saves a history row, logs analytics, and sets the bible and network
 * state that m0 reads. m0 reads the kjv, tsk and selected-bible databases or the remote API, fills
 * four StringBuilders and copies them into result. w0 pastes result into the tskTemplate.html
 * asset and loads it into the fragment's web view, so the order must be x0, m0, w0. A failed fetch
 * clears networkAvailable, and every later step in m0 then reads local databases instead.
 */
package app.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.l_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.binding.DbrpWebViewBinding;
import app.parsing.ReferenceParser;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import app.network.ApiClient;
import org.zendalin.blb.VerseTapViewFragment;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VerseTapContentLoader extends l_2 {
    /**
     * Supplies the verse location, settings, web view and context; m0 may also overwrite its
     * bibleVersion.
     */
    public final VerseTapViewFragment fragment;

    /**
     * Looked up in x0 and null before that, while m0 calls methods on it without a check, so x0
     * has to run first.
     */
    public BibleVersion bible;
    /**
     * Set from the activity's online check in x0; m0 clears it on the first IOException so later
     * lookups fall back to local databases.
     */
    public boolean networkAvailable;
    /**
     * Upper-cased version name, e.g. "abc_def" becomes "ABC_DEF"; x0 may cut a two-part name down
     * to one part; sent as the t= parameter and shown in verse headings.
     */
    public String translation;
    /**
     * Holds the KJV verse text; m0 consumes it while marking phrases and ends with the marked text
     * that replaces the KJVNARRATION placeholder.
     */
    public String narration;
    /**
     * Used as a holder of four Strings for w0: rootView gets the verse HTML, viewB the phrase
     * table, viewC the referenced-verse rows, viewD the footnote script.
     */
    public final DbrpWebViewBinding result;
    /**
     * JavaScript assignments into BLB.Bible.footnotes, keyed "ftntv_<bibleID>_<n>" or
     * "blb_<bibleID>_<n>", run by the page after load.
     */
    public final StringBuilder footnoteScript;
    public final StringBuilder htmlBody;
    public final StringBuilder phraseTable;
    /**
     * Per phrase with references, one header row whose id matches the phrase table's data-phrase,
     * then one row per referenced verse.
     */
    public final StringBuilder bibleData;

    public VerseTapContentLoader(VerseTapViewFragment verseTapViewFragment) {
        super(6);
        this.footnoteScript = new StringBuilder();
        this.htmlBody = new StringBuilder();
        this.phraseTable = new StringBuilder();
        this.bibleData = new StringBuilder();
        this.narration = "";
        this.fragment = verseTapViewFragment;
        this.translation = verseTapViewFragment.bibleVersion.toUpperCase(Locale.US);
        this.result = new DbrpWebViewBinding(4);
    }

    @Override
    public final void w0() {
        String string = "";
        VerseTapViewFragment fragment = this.fragment;
        try {
            // On an IOException string stays "" and every replace below finds nothing, so an empty
            // page is loaded.
            string = fragment.activity.readAsset("html/tskTemplate.html");
        } catch (Exception exception) {
            // the asset read may throw an undeclared IOException; a missing template leaves the page empty
            if (!(exception instanceof IOException)) {
                throw (RuntimeException) exception;
            }
        }
        // Each marker is replaced in every place it occurs; the CSS marker is written back after
        // the link, so the marker is still present in the page; a two-part version such as
        // "abc_def" is shown as "ABC / DEF".
        String s = string.replace("<!-- BCV -->", fragment.verseLocation.bookName + " " + fragment.verseLocation.chapterOffset + ":" + fragment.verseLocation.verseInChapter)
                .replace("<!-- TSK_NARRATION -->", (String) this.result.rootView)
                .replace("<!-- PHRASE_TABLE -->", (String) this.result.viewB)
                .replace("<!-- BIBLE_DATA -->", (String) this.result.viewC)
                .replace("<!-- BIBLE -->", fragment.bibleVersion.toUpperCase(Locale.US).replace("_", " / "))
                .replace("<!-- JS-DEFER -->", "<script type=\"text/javascript\">" + this.result.viewD + "</script>")
                .replace("<!-- CSS -->", "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/bibles/" + fragment.bibleVersion + "v.css\" />\n<!-- CSS -->");

        if (fragment.darkTheme) {
            s = s.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
        }

        // The page is loaded with fragment.htmlPath as its base URL, and the relative
        // "assets/css/..." link and other local resources resolve against it, which needs file
        // access.
        fragment.webView.getSettings().setAllowFileAccess(true);
        fragment.webView.loadDataWithBaseURL(fragment.htmlPath, s, "text/html", "utf-8", null);
        // Counts each loaded page, one per call.
        fragment.historyCount++;
        B0();
    }

    @Override
    public final void m0() {
        VerseTapViewFragment ctx = this.fragment;
        // Opened here for the verse and also reused at 328 as the fallback source when the
        // selected bible cannot be fetched.
        BibleDatabase db = BibleDatabase.getInstance(ctx.context, "kjv");
        Cursor scriptureRecords = db.getVerses(ctx.verseLocation.verse);
        this.htmlBody.append("<p>").append(ctx.verseLocation.bookName).append(" ").append(ctx.verseLocation.chapterOffset).append(":").append(ctx.verseLocation.verseInChapter).append(" (KJV)</p>");

        // Only the last row's text stays in narration, yet each row adds a placeholder, and all of
        // them get that same text at 373.
        if (scriptureRecords.moveToFirst()) {
            do {
                this.narration = scriptureRecords.getString(scriptureRecords.getColumnIndexOrThrow("Narration"));
                // placeholder, replaced by the KJV narration with the TSK phrases marked
                this.htmlBody.append("<div data-translation=\"kjv\">KJVNARRATION</div>");
            } while (scriptureRecords.moveToNext());
        }

        scriptureRecords.close();
        // The second copy of the verse is skipped when the selected bible shows as KJV, or as
        // BES_KJV with a verse id at or above 930001, since the KJV copy is already present.
        if (!("KJV".equals(this.bible.getVersionShortDisplay()) || ("BES_KJV".equals(this.bible.getVersionShortDisplay()) && ctx.verseLocation.verse >= 930001))) {
            if (this.networkAvailable && this.bible.isSelected()) {
                int bibleId = ctx.verseLocation.verse;
                // Requests the single verse as JSON; rl passes the fragment's redLetter setting.
                StringBuilder apiUrl = new StringBuilder().append(ctx.apkHostname).append(ctx.content)
                        .append("?t=").append(this.translation)
                        .append("&bid=").append(bibleId)
                        .append("&rl=").append(ctx.redLetter)
                        .append("&rt=SingleVerse&returnType=json");

                // The leading space lets the value follow other classes; it ends up as class="
                // HebBibleText" or class=" GkBibleText", or an empty class.
                String css_language = this.bible.getVersionShort().contains("Hebrew")
                        ? " HebBibleText" : this.bible.getVersionShort().contains("Greek")
                        ? " GkBibleText" : "";

                try {
                    this.htmlBody.append("<p>").append(ctx.verseLocation.bookName).append(" ").append(ctx.verseLocation.chapterOffset).append(":").append(ctx.verseLocation.verseInChapter).append(" (").append(this.translation).append(")</p>");
                    String response = ApiClient.fetch(apiUrl.toString(), null, ctx.sid);

                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // Each element may carry bibleID, narration, footnotes and blbFootnotes;
                        // missing keys keep the defaults set just below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Iterator<String> jsonKeys = json.keys();
                            int currentBibleId = 0;
                            String narration = "";
                            JSONArray footnotes = new JSONArray("[]");
                            JSONArray blbFootnotes = new JSONArray("[]");

                            while (jsonKeys.hasNext()) {
                                String jsonKey = jsonKeys.next();

                                if ("bibleID".equals(jsonKey)) {
                                    currentBibleId = Integer.parseInt(json.getString(jsonKey), 10);
                                }

                                if ("narration".equals(jsonKey)) {
                                    narration = json.getString(jsonKey);
                                }

                                if ("footnotes".equals(jsonKey)) {
                                    footnotes = json.getJSONArray(jsonKey);
                                }

                                if ("blbFootnotes".equals(jsonKey)) {
                                    blbFootnotes = json.getJSONArray(jsonKey);
                                }
                            }

                            this.htmlBody.append("<div data-translation=\"").append(ctx.bibleVersion).append("\" class=\"").append(css_language).append("\">").append(narration).append("</div>");

                            // Footnotes are numbered from 1 in array order, so the first footnote
                            // of verse 101 becomes key ftntv_101_1, which the page's footnote
                            // links can match.
                            for (int j = 0; j < footnotes.length(); j++) {
                                String footnote = footnotes.getString(j);
                                this.footnoteScript.append("BLB.Bible.footnotes['ftntv_").append(currentBibleId).append("_").append(j + 1).append("'] = '").append(jsString(footnote)).append("';");
                            }

                            for (int j = 0; j < blbFootnotes.length(); j++) {
                                String footnoteA = blbFootnotes.getString(j);
                                this.footnoteScript.append("BLB.Bible.footnotes['blb_").append(currentBibleId).append("_").append(j + 1).append("'] = '").append(jsString(footnoteA)).append("';");
                            }
                        }
                    } catch (Exception e2) {
                        // a malformed response stops adding verses
                    }
                } catch (IOException e1) {
                    // Leaves only the heading for this version; the flag also sends the phrase
                    // loop below to the local path.
                    this.networkAvailable = false;
                }
            } else if (!this.bible.isSelected()) {
                BibleDatabase version = BibleDatabase.getInstance(ctx.context, ctx.bibleVersion);
                Cursor bibleRecords = version.getVerses(ctx.verseLocation.verse);
                version.ensureOpen();
                SQLiteDatabase database = version.database;
                // Footnotes for this one verse, ordered by bibleID so the numbering loop below
                // restarts its count only when the id changes.
                Cursor footnoteRecords = database.query("footnotes", new String[]{"_id", "bibleID", "verse", "Formatted"}, "bibleID=?",
                        new String[]{Integer.toString(ctx.verseLocation.verse)}, null, null, "bibleID");
                String css_language = this.bible.getVersionShort().contains("Hebrew") ? " HebBibleText" : this.bible.getVersionShort().contains("Greek") ? " GkBibleText" : "";
                this.htmlBody.append("<p>").append(ctx.verseLocation.bookName).append(" ").append(ctx.verseLocation.chapterOffset).append(":").append(ctx.verseLocation.verseInChapter).append(" (").append(this.translation).append(")</p>");

                if (bibleRecords.moveToFirst()) {
                    do {
                        int currentBibleId = bibleRecords.getInt(bibleRecords.getColumnIndexOrThrow("bibleID"));
                        // Inline footnote tags become links, e.g. <footnote num="2" /> in verse
                        // 101 becomes an anchor with id ftntv_101_2, matching the key the script
                        // below writes.
                        String narration = bibleRecords.getString(bibleRecords.getColumnIndexOrThrow("Narration")).replaceAll("<footnote num=\"(\\d+)\" />", "<a class=\"ftnt\" id=\"ftntv_" + currentBibleId + "_$1\">fn</a>");
                        this.htmlBody.append("<div data-translation=\"").append(ctx.bibleVersion).append("\" class=\"").append(css_language).append("\">").append(narration).append("</div>");
                    } while (bibleRecords.moveToNext());
                }

                if (footnoteRecords.moveToFirst()) {
                    int currentBibleId = 0;
                    int footnoteNumber = 0;

                    do {
                        int bibleId = footnoteRecords.getInt(footnoteRecords.getColumnIndexOrThrow("bibleID"));
                        String formatted = footnoteRecords.getString(footnoteRecords.getColumnIndexOrThrow("Formatted"));

                        // Restarts numbering per verse: rows for ids 101, 101, 102 give keys
                        // ftntv_101_1, ftntv_101_2 and ftntv_102_1.
                        if (bibleId != currentBibleId) {
                            currentBibleId = bibleId;
                            footnoteNumber = 0;
                        }

                        footnoteNumber++;
                        this.footnoteScript.append("BLB.Bible.footnotes['ftntv_").append(bibleId).append("_").append(footnoteNumber).append("'] = '").append(jsString(formatted)).append("';");
                    } while (footnoteRecords.moveToNext());
                }

                bibleRecords.close();
                footnoteRecords.close();
            }
        }

        // Keeps insertion order so the header rows come out in TSK _id order; a repeated phrase
        // keeps its first position and its last reference list.
        Map<String, List<String>> phraseMap = new LinkedHashMap<>();
        BibleDatabase db2 = BibleDatabase.getInstance(ctx.context, "tsk");
        db2.ensureOpen();
        Cursor tskRecords = db2.database.query("TSK", new String[]{"_id", "Phrase", "TSK"}, "bibleID=?",
                new String[]{Integer.toString(ctx.verseLocation.verse)}, null, null, "_id");
        StringBuilder tskResult = new StringBuilder();

        if (tskRecords.moveToFirst()) {
            do {
                ArrayList<String> tskRefs = new ArrayList<>();
                String phrase = tskRecords.getString(tskRecords.getColumnIndexOrThrow("Phrase"));
                if (phrase == null) phrase = "";
                String references = tskRecords.getString(tskRecords.getColumnIndexOrThrow("TSK"));
                // Turns the phrase into a regex: ", etc." and "(Title)" are dropped, brackets
                // become <em> tags and parentheses are escaped, e.g. "[the] Lord (of)" becomes
                // "<em>the</em> Lord \(of\)".
                String escapeWorthy = phrase.replace(", etc.", "").replaceAll("\\(Title\\)\\s*", "").replaceAll("\\[", "<em>").replaceAll("]", "</em>").replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)");

                // An empty phrase applies to the whole verse and marks nothing.
                if (!escapeWorthy.isEmpty()) {
                    // The search covers only the text after the previous match, so phrases are
                    // found in _id order. For "In the beginning God created" with phrases
                    // "beginning" then "God", the first pass outputs "In the " plus the marked
                    // "beginning" and leaves " God created" for the next search. A phrase that is
                    // not found leaves narration unchanged.
                    Matcher matcher = Pattern.compile("(" + escapeWorthy + ")").matcher(this.narration);
                    if (matcher.find()) {
                        String pre = this.narration.substring(0, matcher.start());
                        String post = this.narration.substring(matcher.end());
                        tskResult.append(pre).append("<a class=\"criteria\">").append(matcher.group(1)).append("</a>");
                        this.narration = post;
                    }
                }

                // The row number is the cursor position plus one, so the first TSK row becomes
                // phrase_1.
                this.phraseTable.append("<tr><td data-phrase=\"phrase_").append(tskRecords.getPosition() + 1).append("\"><p>").append(phrase.isEmpty() ? "Relates to the Entire Verse." : phrase).append("</p><div>").append(references).append("</div></td></tr>");
                // Fills tskRefs with the ids that are later joined into the bibleIDList parameter
                // and the local IN query.
                ReferenceParser.collectReferenceIds(references, tskRefs, null, 0, 0);
                phraseMap.put(phrase, tskRefs);
            } while (tskRecords.moveToNext());
        }

        tskRecords.close();
        // Adds the text after the last match, so no part of the verse is lost.
        this.narration = tskResult.append(this.narration).toString();
        int idx1 = 0;
        for (Map.Entry<String, List<String>> entry : phraseMap.entrySet()) {
            String phrase = entry.getKey();
            ArrayList<String> tskRefs = (ArrayList<String>) entry.getValue();

            // Counted before the empty check, so header ids stay aligned with the phrase table
            // rows at 233.
            idx1++;

            if (!tskRefs.isEmpty()) {
                this.bibleData.append("<tr id=\"phrase_").append(idx1).append("\" class=\"sHeader\">").append("<td>").append(phrase).append("</td>").append("</tr>");

                if (this.networkAvailable && this.bible.isSelected()) {
                    String bidList = TextUtils.join(",", tskRefs);
                    String apiUrl = ctx.apkHostname + ctx.content + "?t=" + this.translation + "&bibleIDList=" + bidList + "&rl=" + ctx.redLetter + "&rt=MultipleVerses&returnType=json";

                    try {
                        String response = ApiClient.fetch(apiUrl, null, ctx.sid);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Starts at 0, so only a verse following the previous one in the
                            // response is marked adjacent.
                            long prevBibleID = 0L;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                Iterator<String> jsonKeys = json.keys();
                                long currentBibleId = 0L;
                                String narration = "";
                                JSONArray footnotes = new JSONArray("[]");
                                JSONArray blbFootnotes = new JSONArray("[]");

                                while (jsonKeys.hasNext()) {
                                    String jsonKey = jsonKeys.next();

                                    if ("bibleID".equals(jsonKey)) {
                                        currentBibleId = json.getLong(jsonKey);
                                    }

                                    if ("narration".equals(jsonKey)) {
                                        narration = json.getString(jsonKey);
                                    }

                                    if ("footnotes".equals(jsonKey)) {
                                        footnotes = json.getJSONArray(jsonKey);
                                    }

                                    if ("blbFootnotes".equals(jsonKey)) {
                                        blbFootnotes = json.getJSONArray(jsonKey);
                                    }
                                }

                                String css_language = this.bible.getVersionShort().contains("Hebrew") ? " HebBibleText" : this.bible.getVersionShort().contains("Greek") ? " GkBibleText" : "";
                                // Consecutive ids get " adj", e.g. 101 after 100 gives "bVerse
                                // adj"; 105 after 101 gives "bVerse".
                                String css = "bVerse" + (prevBibleID + 1 == currentBibleId ? " adj" : "") + css_language;

                                // Built from the id only, to get the book, chapter and verse for
                                // the row heading.
                                VerseLocation tskRef = new VerseLocation(currentBibleId);

                                this.bibleData
                                        .append("<tr id=\"bVerse_").append(tskRef.verse).append("\" class=\"").append(css).append("\" data-bid=\"").append(tskRef.verse).append("\" data-translation=\"").append(ctx.bibleVersion)
                                        .append("\"><td>").append("<p>").append(tskRef.bookName).append(" ").append(tskRef.chapterOffset).append(":").append(tskRef.verseInChapter).append("</p>").append("<div><div>")
                                        .append(narration).append("</div></div>").append("</td>").append("</tr>");

                                prevBibleID = currentBibleId;

                                for (int j = 0; j < footnotes.length(); j++) {
                                    String footnote = footnotes.getString(j);
                                    this.footnoteScript.append("BLB.Bible.footnotes['ftntv_").append(currentBibleId).append("_").append(j + 1).append("'] = '").append(jsString(footnote)).append("';");
                                }

                                for (int j = 0; j < blbFootnotes.length(); j++) {
                                    String footnoteA = blbFootnotes.getString(j);
                                    this.footnoteScript.append("BLB.Bible.footnotes['blb_").append(currentBibleId).append("_").append(j + 1).append("'] = '").append(jsString(footnoteA)).append("';");
                                }
                            }
                        } catch (Exception e2) {
                            // a malformed response stops adding verses
                        }
                    } catch (IOException e1) {
                        this.networkAvailable = false;
                    }
                }

                // Also runs after a failed fetch above, so that phrase still gets its verse rows.
                if (!this.networkAvailable || !this.bible.isSelected()) {
                    // fall back to the local bible database
                    if (!this.bible.isSelected()) {
                        db = BibleDatabase.getInstance(ctx.context, ctx.bibleVersion);
                    } else {
                        // When the selected bible cannot be fetched, db is still the kjv instance
                        // from 88; the rows are labelled kjv, and since the fragment field
                        // changes, w0 then shows KJV and links the kjv stylesheet.
                        ctx.bibleVersion = "kjv";
                    }

                    Cursor tskRecord = db.getBiblesByIds(tskRefs);
                    String bidList = TextUtils.join(",", tskRefs);
                    db.ensureOpen();
                    // Ordered by bibleID then _id, so the numbering below counts footnotes within
                    // one verse in stored order.
                    Cursor footnoteRecords = db.database.rawQuery("SELECT _id, bibleID, verse, Formatted FROM footnotes WHERE bibleID IN (" + bidList + ") " + "ORDER BY bibleID, _id", null);

                    if (tskRecord.moveToFirst()) {
                        int prevBibleID = 0;

                        do {
                            int currentBibleId = tskRecord.getInt(tskRecord.getColumnIndexOrThrow("bibleID"));
                            VerseLocation tskRef = new VerseLocation(currentBibleId);
                            String css_language = this.bible.getVersionShort().contains("Hebrew") ? " HebBibleText" : this.bible.getVersionShort().contains("Greek") ? " GkBibleText" : "";
                            String css = "bVerse" + (prevBibleID + 1 == currentBibleId ? " adj" : "") + css_language;

                            this.bibleData
                                    .append("<tr id=\"bVerse_").append(currentBibleId).append("\" class=\"").append(css).append("\" data-bid=\"").append(tskRef.verse).append("\" data-translation=\"").append(ctx.bibleVersion)
                                    .append("\"><td>").append("<p>").append(tskRecord.getString(tskRecord.getColumnIndexOrThrow("shortName"))).append(" ").append(tskRecord.getString(tskRecord.getColumnIndexOrThrow("chapter"))).append(":").append(tskRecord.getString(tskRecord.getColumnIndexOrThrow("verse"))).append("</p>").append("<div><div>")
                                    .append(tskRecord.getString(tskRecord.getColumnIndexOrThrow("Narration")).replaceAll("<footnote num=\"(\\d+)\" />", "<a class=\"ftnt\" id=\"ftntv_" + currentBibleId + "_$1\">fn</a>")).append("</div></div>").append("</td>").append("</tr>");

                            prevBibleID = currentBibleId;
                        } while (tskRecord.moveToNext());
                    }

                    tskRecord.close();

                    if (footnoteRecords.moveToFirst()) {
                        int currentBibleId = 0;
                        int footnoteNumber;

                        footnoteNumber = 1;
                        do {
                            int bibleId = footnoteRecords.getInt(footnoteRecords.getColumnIndexOrThrow("bibleID"));
                            VerseLocation tskRef = new VerseLocation(bibleId);
                            String formatted = footnoteRecords.getString(footnoteRecords.getColumnIndexOrThrow("Formatted"));

                            // Counts within a verse and restarts at 1 when the id changes: ids 5,
                            // 5, 7 give numbers 1, 2, 1, since currentBibleId starts at 0.
                            this.footnoteScript.append("BLB.Bible.footnotes['ftntv_").append(tskRef.verse).append("_").append((currentBibleId == bibleId) ? ++footnoteNumber : (footnoteNumber = 1)).append("'] = '").append(jsString(String.valueOf(formatted))).append("';");
                            currentBibleId = bibleId;
                        } while (footnoteRecords.moveToNext());
                    }

                    footnoteRecords.close();
                }
            }
        }

        // Every KJVNARRATION placeholder gets the phrase-marked KJV text.
        this.result.rootView = this.htmlBody.toString().replace("KJVNARRATION", this.narration);
        this.result.viewB = this.phraseTable.toString();
        this.result.viewC = this.bibleData.toString();
        this.result.viewD = this.footnoteScript.toString();
    }

    /**
     * Makes text safe inside a single-quoted JavaScript string within a script element: quotes and
     * backslashes are escaped, "<" becomes \x3c so "</script>" cannot end the element, and line
     * breaks including U+2028 and U+2029 are escaped because they would end a JavaScript string
     * literal.
     */
    private static String jsString(String value) {
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("/", "\\/")
                .replace("<", "\\x3c")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public final void x0() {
        ContentValues values = new ContentValues();
        VerseTapViewFragment fragment = this.fragment;
        this.networkAvailable = fragment.activity.isOnline();
        // The session's bibleStore must hold an entry for the fragment's bibleVersion, or bible
        // stays null.
        this.bible = (BibleVersion) ((LinkedHashMap) fragment.activity.getSessionValue("bibleStore")).get(fragment.bibleVersion);

        if (this.translation.contains("_")) {
            // For a two-part name the testament picks the part: with "ABC_DEF", testament 1 gives
            // "ABC" and testament 2 gives "DEF".
            this.translation = this.translation.split("_")[fragment.verseLocation.testament - 1];
        }

        values.put("title", "TSK for " + fragment.verseLocation.bookName + " " + fragment.verseLocation.chapterOffset + ":" + fragment.verseLocation.verseInChapter);
        values.put("bibleID", fragment.verseLocation.verse);
        values.put("timestamp", System.currentTimeMillis());
        values.put("eventType", 5);
        // The link embeds the verse id, which is also stored in bibleID.
        values.put("link", "TSK://reader.example/" + fragment.verseLocation.verse);
        values.put("scrollTo", 0);
        HistoryManager.saveHistory(values);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "VERSE_TAP_VIEW");
        bundle.putString("screen_class", "VERSE_TAP_VIEW");
        // Two events are logged: a generic screen view naming this screen, then one carrying the
        // third entry of resourceTypes as its method.
        fragment.firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putString("method", fragment.resourceTypes[2]);
        fragment.firebaseAnalytics.logEvent("VERSE_TAP_VIEW", bundle1);
    }
}
