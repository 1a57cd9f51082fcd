/*
 * Fetches, stores and renders one commentary article for the host fragment. x0 copies the
 * activity's connectivity check into online and logs view events. m0 loads the article by key from
 * the host's store, and if its text is empty and online is true it downloads the article JSON and
 * passes it to saveArticleJson. m0 then either flags the article offline or builds prior/next
 * navigation HTML from temporary SQL tables. w0 fills an HTML template with the article, its
 * rewritten links and that navigation, and loads the page into the host's WebView. State passes
 * between these steps only through the entry, online, offline and navHtml fields, so m0 must run
 * before w0.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;

import app.content.ArticleContent;
import app.network.ApiClient;
import org.zendalin.blb.BibleReaderActivity;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.BundleFactory;

public final class CommentaryFragment2 extends androidx.fragment.app.l_2 {
    /**
     * Navigation markup built by m0 and inserted by w0; it stays null when m0 returns early for an
     * offline article, and w0 reads it only on the non-offline path.
     */
    public String navHtml;
    /**
     * Set by m0 when the article still has no text after any fetch; w0 then shows the no-internet
     * page instead of the template.
     */
    public boolean offline = false;
    /**
     * Copied from the activity's connectivity check in x0; m0 requests the article from the server
     * only when this is true.
     */
    public boolean online = false;
    /**
     * Current article row. m0 and each successful save in saveArticleJson reload it from the
     * store, and w0 rewrites its articleContent in place.
     */
    public ArticleContent entry;
    /**
     * Owning fragment that supplies the store, context, WebView, activity, analytics and display
     * settings used throughout.
     */
    public final CommentaryFragment3 host;
    /**
     * Lookup key passed to the store's getArticle to load this article.
     */
    public final String key;

    /**
     * Whitelist of JSON keys that saveArticleJson reads; any other key in a response is ignored.
     * Most keys map straight to columns, but contentID is only checked, and cssContent and
     * cssModified go to a stylesheet file instead of the row.
     */
    public final ArrayList articleColumns = new ArrayList(Arrays.asList("contentID", "authorID", "commID", "sectionID", "sermonID", "sectionFileName", "articleOrder", "navigationType", "title", "subTitle1", "subTitle2", "subTitle3", "articleContent", "displayStatus", "languageID", "relatedAudio", "tags", "lastModified", "cssContent", "cssModified"));

    public CommentaryFragment2(CommentaryFragment3 ctx, String k) {
        super(6);
        this.host = ctx;
        this.key = k;
    }

    /**
     * Parses one article JSON object and collects the allowed fields into ContentValues. It saves
     * them under the current entry's contentId and reloads the entry, then writes the commentary
     * stylesheet when the response carries a newer one. A JSONException is rethrown unchecked. A
     * non-numeric contentID, lastModified or cssModified throws NumberFormatException.
     */
    public final void saveArticleJson(String jsonString) {
        try {
            JSONObject jsonArrayArticle = new JSONObject(jsonString);
            Iterator<String> keys = jsonArrayArticle.keys();
            // Defaults: 0 means no CSS timestamp was given, and empty CSS text means no file is
            // written.
            long cssModified = 0L;
            String cssContent = "";
            ContentValues contentValues = new ContentValues();
            // The loop has no other exit than its returns; the final else runs once all keys have
            // been read.
            while (true) {
                boolean hasNext = keys.hasNext();
                // Reset on every pass, so a contentID key is judged only by its own value.
                int contentId = 0;
                if (hasNext) {
                    String key = keys.next();
                    if (this.articleColumns.contains(key)) {
                        // A JSON null is kept as a Java null so the checks below can tell it from
                        // text.
                        String value = jsonArrayArticle.isNull(key) ? null : jsonArrayArticle.getString(key);
                        if ("contentID".equals(key)) {
                            if (value != null) {
                                contentId = Integer.parseInt(value);
                            }
                            // Only accept content for the article being shown
                            if (contentId <= 0 || contentId != this.entry.contentId) {
                                // Abandons the whole response without saving, including keys read
                                // before this one; for example contentID 0, a null contentID, or
                                // 42 while article 7 is shown.
                                return;
                            }
                        } else if (!"articleContent".equals(key) || value == null || value.isEmpty()) {
                            // Each listed column is copied as a string; a null value is stored as
                            // null.
                            if ("authorID".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("commID".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("sectionID".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("sermonID".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("sectionFileName".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("articleOrder".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("navigationType".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("title".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("subTitle1".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("subTitle2".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("subTitle3".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("displayStatus".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("languageID".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("relatedAudio".equals(key)) {
                                contentValues.put(key, value);
                            } else if ("tags".equals(key)) {
                                contentValues.put(key, value);
                            } else if (!"lastModified".equals(key)) {
                                // An empty or null cssContent is ignored, so the default of empty
                                // remains.
                                if ("cssContent".equals(key) && value != null && !value.isEmpty()) {
                                    cssContent = value;
                                } else if ("cssModified".equals(key)) {
                                    // A seconds value; null becomes 0.
                                    cssModified = value == null ? 0L : Long.parseLong(value);
                                }
                            } else if ((value == null ? 0L : Long.parseLong(value)) > 0) {
                                contentValues.put(key, value);
                            }
                        } else {
                            contentValues.put(key, value);
                        }
                    }
                } else {
                    // All keys have been read; the row is saved only if at least one column was
                    // collected.
                    int size = contentValues.size();
                    if (size > 0) {
                        // The row is flagged installed=1 and needed=0 together with the article
                        // fields.
                        contentValues.put("installed", Integer.valueOf(1));
                        contentValues.put("needed", Integer.valueOf(0));
                        this.host.commentaryStore.saveTextContent(this.entry.contentId, contentValues);
                        // Reloaded so entry matches the stored row, including the articleContent
                        // that m0 checks next.
                        this.entry = this.host.commentaryStore.getArticle(this.key);
                    }
                    // No stylesheet work is done for a negative timestamp or missing CSS text.
                    if (cssModified < 0 || cssContent.isEmpty()) {
                        return;
                    }
                    // Stylesheet path under the app files directory, named after the host's
                    // directoryName plus the .css added below; w0 links to the same relative path.
                    String concat = this.host.context.getFilesDir().getPath() + "/html/assets/css/comms/" + this.host.directoryName;
                    // Converts seconds to milliseconds for comparison with File.lastModified; for
                    // example 1500 becomes 1500000.
                    long cssModifiedMillis = cssModified * 1000L;
                    Object companion = BibleReaderActivity.sharedObject;
                    String string = concat + ".css";
                    File file = new File(string);
                    // Keep the stored stylesheet when it is already up to date
                    if (file.exists() && file.lastModified() >= cssModifiedMillis) {
                        // With cssModified 0, an existing file always returns here, since any file
                        // time is at least 0.
                        return;
                    }
                    // A value of 0 reaches this point only when no file exists yet; the new file
                    // is then stamped with the current time.
                    if (cssModifiedMillis <= 0L) {
                        cssModifiedMillis = System.currentTimeMillis();
                    }
                    Path p = Paths.get(string);
                    try {
                        // Creates the css/comms folders on the first write.
                        file.getParentFile().mkdirs();
                        // Writes the CSS as a single line in UTF-8, replacing any earlier file.
                        Files.write(p, Collections.singletonList(cssContent), StandardCharsets.UTF_8);
                        // Stamps the file with the server's time so the check above skips an
                        // unchanged stylesheet next time.
                        Files.setLastModifiedTime(p, FileTime.fromMillis(cssModifiedMillis));
                    } catch (IOException ignored) {
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the article and fetches it when its text is empty and online is true. If the text is
     * still empty, it sets offline and stops. Otherwise it computes four navigation paths and
     * builds navHtml for the article's navigationType.
     */
    @Override
    public final void m0() {
        CommentaryFragment3 fragment = this.host;
        this.entry = fragment.commentaryStore.getArticle(this.key);
        if (((String) this.entry.articleContent).isEmpty()) {
            String str = "?";
            // Request endpoint built from the host's hostname and fetch path values.
            String url = fragment.apkHostname + fragment.fetchCommentariesValue;

            try {
                if (this.online) {
                    ArrayList params = new ArrayList();
                    params.add(new Pair("type", "fetchTextContent"));
                    params.add(new Pair("contentID", Integer.toString(this.entry.contentId)));
                    // Joins the built parameters with & when the URL already has a query and with
                    // ? otherwise, so a base ending in x?a=1 gets & before the parameters.
                    String response = ApiClient.fetch(new StringBuilder().append(url).append(url.contains("?") ? "&" : str)
                            .append(ApiClient.buildQuery(params)).toString(), null, fragment.sectionId);
                    // An empty response leaves the entry unchanged, so the check below marks the
                    // article offline.
                    if (!response.isEmpty()) {
                        saveArticleJson(response);
                    }
                }
            } catch (IOException ignored) {
            }
        }

        // Checked again because saveArticleJson replaces entry after a successful save.
        if (((String) this.entry.articleContent).isEmpty()) {
            this.offline = true;
            return;
        }

        Context context = fragment.context;
        int navigationType = this.entry.navigationType;
        int commId = this.entry.commId;
        int sectionId = this.entry.sectionId;
        int contentId = this.entry.contentId;
        // Receives four paths: prior and next book (pbsfn, nbsfn), and prior and next section
        // (pcsfn, ncsfn).
        HashMap navPaths = new HashMap();

        // Work out the prior/next book and section paths with temporary tables
        BibleDatabase commentariesDatabase = BibleDatabase.getInstance(context, "commentaries");
        commentariesDatabase.ensureOpen();
        // Drops any tables left by an earlier call so the i numbering starts again at 1.
        commentariesDatabase.database.execSQL("DROP TABLE IF EXISTS [commGroupArticles];");
        commentariesDatabase.database.execSQL("DROP TABLE IF EXISTS [commGroupSections];");
        commentariesDatabase.database.execSQL("DROP TABLE IF EXISTS [outputer];");
        // commGroupArticles holds every article of this commentary with this navigation type that
        // passes the display check, numbered by i in reading order.
        commentariesDatabase.database.execSQL("CREATE TEMP TABLE [commGroupArticles] (i INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, sfn TEXT, sid INTEGER);");
        // commGroupSections numbers the distinct sections in the order they first appear among
        // those articles.
        commentariesDatabase.database.execSQL("CREATE TEMP TABLE [commGroupSections] (i INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER);");
        commentariesDatabase.database.execSQL("CREATE TEMP TABLE [outputer] (i INTEGER PRIMARY KEY, pbsfn TEXT, nbsfn TEXT, pcsfn TEXT, ncsfn TEXT);");
        // The single result row; its columns start as empty strings.
        commentariesDatabase.database.execSQL("INSERT INTO [outputer] VALUES(1, '', '', '',  '');");
        // Articles are ordered by section order, then article order, keeping only rows whose
        // displayStatus is at least BibleDatabase.accessLevel.
        commentariesDatabase.database.execSQL("INSERT INTO [commGroupArticles]([cid], [sfn], [sid])" +
                "\tSELECT" +
                "\t[TC].[contentID], [TC].[sectionFileName], [TC].[sectionID]" +
                "\tFROM" +
                "\t[textContent] TC JOIN" +
                "\t\t\t\t[commSections] CS ON" +
                "\t\t\t\t\t[TC].[sectionID] = [CS].[sectionID] AND" +
                " [TC].[commID] = [CS].[commID]" +
                "\tWHERE" +
                "\t[TC].[commID] = " + commId +
                "\t\t\tAND" +
                " [TC].[navigationType] = " + navigationType +
                "\t\t\tAND" +
                " [displayStatus] >= " + BibleDatabase.accessLevel +
                "\tORDER BY" +
                "\t[CS].[sectionOrder], [TC].[articleOrder];");
        // Grouped by section and ordered by the lowest article number in each, so sections keep
        // reading order.
        commentariesDatabase.database.execSQL("INSERT INTO [commGroupSections]([sid])" +
                "\tSELECT [sid]" +
                "\tFROM [commGroupArticles]" +
                "\tGROUP BY [sid]" +
                "\tORDER BY MIN([i]);");
        // Prior section is the article before the current one, wrapping to the last article when
        // the current one is first. With 5 articles, current i=1 gives i=5 and i=3 gives i=2. If
        // the current article is not in the table, both branches yield NULL.
        commentariesDatabase.database.execSQL("UPDATE [outputer] SET [pcsfn] = CASE" +
                "\tWHEN 1 = (SELECT [i] FROM [commGroupArticles] WHERE [cid] = " + contentId + ")" +
                "\tTHEN" +
                "\t\t(SELECT [sfn] FROM [commGroupArticles] WHERE [i] = (SELECT COUNT([i]) FROM [commGroupArticles]))" +
                "\tELSE" +
                "\t\t(SELECT [sfn] FROM [commGroupArticles] WHERE [i] < (SELECT [i] FROM [commGroupArticles] WHERE [cid] = " + contentId + ") ORDER BY [i] DESC LIMIT 1)" +
                "\tEND;");
        // Next section is the article after the current one, wrapping to i=1 when the current one
        // is last; with 5 articles, current i=5 gives i=1.
        commentariesDatabase.database.execSQL("UPDATE [outputer] SET [ncsfn] = CASE" +
                "\tWHEN (SELECT [i] FROM [commGroupArticles] WHERE [cid] = " + contentId + ") = (SELECT COUNT([i]) FROM [commGroupArticles])" +
                "\tTHEN" +
                "\t\t(SELECT [sfn] FROM [commGroupArticles] WHERE [i] = 1)" +
                "\tELSE" +
                "\t\t(SELECT [sfn] FROM [commGroupArticles] WHERE [i] > (SELECT [i] FROM [commGroupArticles] WHERE [cid] = " + contentId + ") ORDER BY [i])" +
                "\tEND;");
        // Prior book is the first article of the section before the current section, wrapping to
        // the last section. With sections 1 to 3 and the current one at 1, it takes the first
        // article of section 3.
        commentariesDatabase.database.execSQL("UPDATE [outputer] SET [pbsfn] = (" +
                "\t\t\tSELECT [sfn]" +
                "\t\t\tFROM [commGroupArticles]" +
                "\t\t\tWHERE [sid] = CASE" +
                "\t\t\t\t  WHEN 1 = (SELECT [i] FROM [commGroupSections] WHERE [sid] = " + sectionId + ")" +
                "\t\t\t\t  THEN" +
                "\t\t\t\t\t(SELECT [sid] FROM [commGroupSections] WHERE [i] = (SELECT COUNT([i]) FROM [commGroupSections]))" +
                "\t\t\t\t  ELSE" +
                "\t\t\t\t\t(SELECT[sid] FROM [commGroupSections] WHERE [i] < (SELECT [i] FROM [commGroupSections] WHERE [sid] = " + sectionId + ") ORDER BY [i] DESC LIMIT 1)" +
                "\t\t\t\t  END" +
                "\t\t\tORDER BY [i] LIMIT 1" +
                "\t\t\t);");
        // Next book is the first article of the section after the current section, wrapping to the
        // first section when the current one is last.
        commentariesDatabase.database.execSQL("UPDATE [outputer] SET [nbsfn] = (" +
                "\t\t\t\tSELECT [sfn]" +
                "\t\t\t\tFROM [commGroupArticles]" +
                "\t\t\t\tWHERE [sid] = CASE" +
                "\t\t\t\t\t  WHEN (SELECT [i] FROM [commGroupSections] WHERE [sid] = " + sectionId + ") = (SELECT COUNT([i]) FROM [commGroupSections])" +
                "\t\t\t\t\t  THEN" +
                "\t\t\t\t\t\t(SELECT [sid] FROM [commGroupSections] WHERE [i] = 1)" +
                "\t\t\t\t\t  ELSE" +
                "\t\t\t\t\t\t(SELECT [sid] FROM [commGroupSections] WHERE [i] > (SELECT [i] FROM [commGroupSections] WHERE [sid] = " + sectionId + ") ORDER BY [i] LIMIT 1)" +
                "\t\t\t\t\t  END" +
                "\t\t\t\tORDER BY [i] LIMIT 1" +
                "\t\t\t);");
        Cursor cursor = commentariesDatabase.database.rawQuery("SELECT [pbsfn], [nbsfn], [pcsfn], [ncsfn] FROM [outputer];");

        // pbsfn is copied directly. The other three columns go through nested
        // BundleFactory.putAndRead calls that take the map, the cursor and each column name, and
        // the outermost result is stored under ncsfn.
        if (cursor.moveToFirst()) {
            navPaths.put("pbsfn", cursor.getString(cursor.getColumnIndexOrThrow("pbsfn")));
            navPaths.put("ncsfn",
                    BundleFactory.putAndRead(navPaths, "pcsfn",
                    BundleFactory.putAndRead(navPaths, "nbsfn", cursor.getString(cursor.getColumnIndexOrThrow("nbsfn")), cursor, "pcsfn"),
                    cursor, "ncsfn"));
        }

        cursor.close();

        String nav;
        // Types 1 and any unknown value get no navigation. Type 2 links sections, 3 links books, 4
        // links books and chapters, and 5 links books and sections. &#171; and &#187; are the «
        // and » arrows.
        switch (navigationType) {
            case 1:
                nav = "";
                break;
            case 2:
                nav = new StringBuilder("<div class=\"commNav\">\t<div>\t\t<div\t\t\tdata-type=\"commNav\"\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pcsfn"))
                        .append("\"><span>&#171;</span> Prior Section</div>\t</div>\t<div>\t\t<div\t\t\tdata-type=\"commNav\"\t\t\tdata-path=\"")
                        .append((String) navPaths.get("ncsfn")) .append("\">Next Section <span>&#187;</span></div>\t</div></div>").toString();
                break;
            case 3:
                nav = new StringBuilder("<div class=\"commNav\">\t<div>\t\t<div\t\t\tdata-type=\"commNav\"\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pbsfn"))
                        .append("\"><span>&#171;</span> Prior Book</div>\t</div>\t<div>\t\t<div\t\t\tdata-type=\"commNav\"\t\t\tdata-path=\"")
                        .append((String) navPaths.get("nbsfn")) .append("\">Next Book <span>&#187;</span></div>\t</div></div>").toString();
                break;
            case 4:
                // The chapter links here use the section paths pcsfn and ncsfn.
                nav = new StringBuilder("<div class=\"commNav\">\t<div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pbsfn"))
                        .append("\"><span>&#171;</span> Prior Book</div>\t\t</div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pcsfn"))
                        .append("\"><span>&#171;</span> Prior Chapter</div>\t\t</div>\t</div>\t<div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("ncsfn"))
                        .append("\">Next Chapter <span>&#187;</span></div>\t\t\t</div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("nbsfn"))
                        .append("\">Next Book <span>&#187;</span></div>\t\t</div>\t</div></div>").toString();
                break;
            case 5:
                nav = new StringBuilder("<div class=\"commNav\">\t<div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pbsfn"))
                        .append("\"><span>&#171;</span> Prior Book</div>\t\t</div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("pcsfn"))
                        .append("\"><span>&#171;</span> Prior Section</div>\t\t</div>\t</div>\t<div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("ncsfn"))
                        .append("\">Next Section <span>&#187;</span></div>\t\t\t</div>\t\t<div>\t\t\t<div\t\t\t\tdata-type=\"commNav\"\t\t\t\tdata-path=\"")
                        .append((String) navPaths.get("nbsfn"))
                        .append("\">Next Book <span>&#187;</span></div>\t\t</div>\t</div></div>").toString();
                break;
            default:
                nav = "";
        }
        this.navHtml = nav;
    }

    /**
     * Chooses the no-internet asset or the commentary template. For an article with text, it
     * rewrites links, turns reference matches into verse links and fills the template
     * placeholders. It then loads the page into the host WebView, using a history URL built from
     * the section file name.
     */
    @Override
    public final void w0() {
        CommentaryFragment3 p = this.host;
        // The section file name is lowercased with Locale.US so the URL does not depend on the
        // device language.
        String baseUrl = "Commentaries://study-app.example/apk" + ((String) this.entry.sectionFileName).toLowerCase(Locale.US);
        // Stays empty if reading the asset fails, and the WebView then loads an empty page.
        String html = "";

        try {
            if (this.offline) {
                // The no-internet page is loaded as it is; none of the substitutions below apply
                // to it.
                html = p.activity.readAsset("html/noInternet.html");
            } else {
                html = p.activity.readAsset("html/textCommsTemplate.html");
            }
        } catch (IOException ignored) {}

        if (!this.offline) {
            // Root-relative links and images are pointed at the website. The previous-revision
            // note in the author citation becomes fixed text. Links into /comm/ pages become cTap
            // elements whose path ends in .cfm; for example <a href="/comm/x/y.html"> becomes <a
            // class="cTap" data-path="/comm/x/y.cfm">.
            this.entry.articleContent = ((String) this.entry.articleContent)
                    .replace("href=\"/commentaries/", "href=\"https://www.study-app.example/commentaries/")
                    .replace("<a href=\"/assets/", "<a href=\"https://www.study-app.example/assets/")
                    .replace("<img src=\"/assets/", "<img src=\"https://www.study-app.example/assets/")
                    .replaceAll("<p id=\"authorCite\">(.*?)\\[A previous revision of this page can be <a href=\"[^\"]+\"><strong>found here</strong></a>]\\s+</p>", "<p id=\"authorCite\">$1This document supersedes a previous edition</p>")
                    .replaceAll("(?i)<a href=\"(/comm/.*?)\\.(?:cfm|html)[^>]+>", "<a class=\"cTap\" data-path=\"$1.cfm\">");

            String bVer = p.bibleVersion;
            // Group 2 of each match holds the pipe-separated fields
            // version|book|fromChapter|fromVerse|toChapter|toVerse, and group 3 holds the visible
            // text.
            Matcher matcher = RefLinkPatterns.REFERENCE_LINK.matcher((String) this.entry.articleContent);
            // Collects the article text with each handled match replaced.
            StringBuffer sb = new StringBuffer();

            // Turn each scripture reference into a tappable verse range link
            while (matcher.find()) {
                String refData = matcher.group(2);

                // The skipped match is not lost: the next appendReplacement or appendTail copies
                // its text unchanged.
                if (refData == null) {
                    continue;
                }

                // For example, "|43|3|16|3|17" gives an empty version, book 43, and 3:16 to 3:17.
                // Fewer than six fields throws IndexOutOfBoundsException, and a non-numeric
                // chapter or verse throws NumberFormatException.
                ArrayList refList = new ArrayList(Arrays.asList(refData.split("\\|")));
                String version = (String) refList.get(0);
                String bookId = (String) refList.get(1);
                int fromChapter = Integer.parseInt((String) refList.get(2));
                int fromVerse = Integer.parseInt((String) refList.get(3));
                int toChapter = Integer.parseInt((String) refList.get(4));
                int toVerse = Integer.parseInt((String) refList.get(5));

                // Both ends use the same book, so a range never crosses books.
                int fromId = new VerseLocation(fromChapter, bookId, fromVerse).verse;
                int toId = new VerseLocation(toChapter, bookId, toVerse).verse;
                String usedVersion = "";

                // The version is taken in this order: the reference's own, then the host's
                // bibleVersion, then nkjv.
                if (version != null && !version.isEmpty()) {
                    usedVersion = version;
                } else {
                    usedVersion = bVer != null && !bVer.isEmpty() ? bVer : "nkjv";
                }

                StringBuilder replacement = new StringBuilder();
                replacement.append("<a class=\"aTap nowrap\" data-from-bid=\"").append(fromId).append("\" data-to-bid=\"")
                        .append(toId);
                replacement.append("\" data-translation=\"").append(usedVersion).append("\">");
                // Wraps the reference's visible text in an aTap link that carries both verse ids
                // and the version.
                matcher.appendReplacement(sb, replacement.append(matcher.group(3)).append("</a>").toString());
            }

            // Copies the text after the last match.
            matcher.appendTail(sb);
            this.entry.articleContent = sb.toString();

            // Each placeholder is a literal HTML comment in the template. The stylesheet link uses
            // the same directoryName path that saveArticleJson writes.
            html = html.replace("<!-- CSS -->", "<link " +
                    "type=\"text/css\" " +
                    "media=\"screen\" " +
                    "rel=\"stylesheet\" " +
                    "href=\"" + "assets/css/comms/" + p.directoryName + ".css\" />")
                    .replace("<!-- COMM_TITLE -->", (String) this.entry.title)
                    .replace("<!-- COMM_NAV -->", this.navHtml)
                    .replace("<!-- COMM_NAV -->", this.navHtml);

            // An empty subtitle leaves its placeholder comment in place, and the comment renders
            // as nothing.
            if (!((String) this.entry.subTitle1).isEmpty()) {
                html = html.replace("<!-- SUB_TITLE_ONE -->", (String) this.entry.subTitle1);
            }

            if (!((String) this.entry.subTitle2).isEmpty()) {
                html = html.replace("<!-- SUB_TITLE_TWO -->", (String) this.entry.subTitle2);
            }

            if (!((String) this.entry.subTitle3).isEmpty()) {
                html = html.replace("<!-- SUB_TITLE_THREE -->", (String) this.entry.subTitle3);
            }

            // The article body is inserted last, so the earlier replacements never see it.
            html = html.replace("<!-- COMM_NARRATION -->", (String) this.entry.articleContent);

            // This matches only if the template's body tag is written exactly this way.
            if (p.darkTheme) {
                html = html.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
            }

            // Gives the content container the commentary's directoryName as a class.
            html = html.replace("<div id=\"commsData\">", "<div id=\"commsData\" class=\"" + p.directoryName + "\">");
        }

        p.webView.loadDataWithBaseURL(p.activity.baseUrl, html, "text/html", "utf-8", baseUrl);

        p.currentVerse++;
        p.maxVerse++;
        p.updateButtonStates();
        this.B0();
    }

    @Override
    public final void x0() {
        CommentaryFragment3 p = this.host;
        this.online = p.activity.isOnline();

        Bundle bundle = BundleFactory.of("screen_name", "COMM_AUTHOR_TEXT_VIEW", "screen_class", "COMM_AUTHOR_TEXT_VIEW");
        p.analytics.logEvent("SCREEN_VIEW", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("method", "COMM_READ");
        p.analytics.logEvent("COMM_AUTHOR_TEXT_VIEW", bundle2);
    }
}
