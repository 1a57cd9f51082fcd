/*
 * Builds HTML for two WebView screens and loads it, with the constructor choosing the mode. Mode 0
 * renders a daily-reading page of one or more chapters in one or two Bible versions. Mode 1
 * renders the resource page for a tapped verse, from the network or a local fallback, and records
 * a history entry. In each mode, x0 reads the online state and prepares state, m0 builds the
 * content, and w0 pushes it into the fragment's WebView. The shared fields carry state between
 * these steps, so x0 must run before m0 and m0 before w0: mode 0 gets its target holder only from
 * x0, and w0 reads what m0 stored in target or in the binding. Local data comes from BibleDatabase
 * instances for favorites, highlights and translations, and HTML assets are filled by replacing
 * comment placeholders.
 */
package app.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l_2;
import app.binding.DbrpWebViewBinding;
import app.network.ApiClient;
import android.text.TextUtils;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.VerseTapViewFragment;

public final class BibleHtmlTask extends l_2
{
    /**
     * Selects the branch in m0, w0 and x0: 0 comes from the daily-reading constructor and 1 from
     * the verse-tap constructor. Any other value makes all three methods do nothing.
     */
    public final int mode;
    /**
     * Holds activity.isOnline() as read in x0. Until then it is false, set explicitly by the
     * verse-tap constructor and by default in the daily-reading one. m0 uses it to choose between
     * online, local and notice content.
     */
    public boolean connected;
    /**
     * The type differs by mode. In mode 0 it is the first BibleVersion. In mode 1 it is the
     * DbrpWebViewBinding whose rootView, viewB and viewC carry the built page, base URL and
     * content type from m0 to w0.
     */
    public final Object firstSource;
    /**
     * In mode 0, secondSource is the second BibleVersion and target is the BibleTextHolder that x0
     * creates to collect the whole page. In mode 1, secondSource is the resource type name logged
     * by w0, possibly with a suffix from m0. target starts as the requested page URL and becomes
     * reader.htmlPath when offline.
     */
    public Object secondSource, target;
    public final Fragment reader;

    public BibleHtmlTask(VerseTapViewFragment verseTapReader, String page2)
    {
        super(6);
        mode = 1;
        this.reader = verseTapReader;
        connected = false;
        // Result slots that m0 fills and w0 reads.
        firstSource = new DbrpWebViewBinding(4);
        // The analytics method name is the current resource type name in upper case, so "abc"
        // gives "ABC". m0 may append a path-specific suffix before w0 logs it.
        secondSource = verseTapReader.resourceTypes[verseTapReader.resourceType].toUpperCase();
        target = page2;
    }

    /**
     * Sets up mode 0. target stays null until x0 creates the holder, and connected stays false
     * until x0 reads the network state.
     */
    public BibleHtmlTask(DailyReadingFragment dailyReadingFragment, BibleVersion firstVersion, BibleVersion secondVersion)
    {
        super(6);
        mode = 0;
        this.reader = dailyReadingFragment;
        this.firstSource = firstVersion;
        this.secondSource = secondVersion;
    }

    /**
     * partValue is 1-based, normally the testament. When value contains "|", it is split on "|"
     * and only part partValue - 1 is kept. For example, "a|b_c" with partValue 2 gives "b_c".
     */
    public static String copyrightHtml(final int partValue, String value)
    {
        final StringBuilder copyrightString = new StringBuilder();
        copyrightString.append("<div class=\"bibleCopyright\">");

        // Without "|" the whole value is used, whatever partValue is. A partValue outside 1 to the
        // number of parts throws ArrayIndexOutOfBoundsException, and String.split drops trailing
        // empty parts, so "a|" has only one part.
        if (value.contains("|"))
        {
            final String[] strG = value.split("\\|");
            value = strG[partValue - 1];
        }

        copyrightString.append(value);
        copyrightString.append("</div></div>");

        return copyrightString.toString();
    }

    /**
     * Returns one star image tag per favorites row of the chapter, each with data-img-id set to
     * the row's bibleID, or an empty string when there are none. It casts reader to
     * DailyReadingFragment, so it works only on a mode 0 task. The moveToFirst guard keeps an
     * empty cursor from appending anything, and the cursor is closed after the scan.
     */
    public String favoritesHtml(final int chapId)
    {
        final BibleDatabase bibleDb = BibleDatabase.getInstance(((DailyReadingFragment) this.reader).context, "favorites");
        final StringBuilder favoritesHTML = new StringBuilder();
        Cursor c = bibleDb.getFavoritesForChapter(chapId);
        if (c.moveToFirst()) { do {
            final int bibleID = c.getInt(c.getColumnIndexOrThrow("bibleID"));
            favoritesHTML.append("<img class=\"favorites\" data-img-id=\"");
            favoritesHTML.append(bibleID);
            favoritesHTML.append("\" src=\"assets/images/ic_star.svg\" />");
        } while (c.moveToNext()); }
        c.close();

        return favoritesHTML.toString();
    }

    @Override public final void m0()
    {
        switch (mode)
        {
            case 0:
                final DailyReadingFragment parentReader = ((DailyReadingFragment) reader);
                final BibleVersion translationA = (BibleVersion) firstSource;
                final BibleVersion translationB = (BibleVersion) secondSource;

                final StringBuilder headers = new StringBuilder("<div id=\"dbrpHeader\">"),
                        body = new StringBuilder(), scriptHead = new StringBuilder(), scriptBody = new StringBuilder(),
                        favorites = new StringBuilder(), copyRights = new StringBuilder();

                final Set<String> transErrors = new HashSet<>();

                // chaptersToRead is iterated as a TreeSet, so chapters come out in ascending order
                // and the header lines and body rows follow that order. Each pass builds one
                // chapter.
                for (final int currentChapter : (TreeSet<Integer>) parentReader.chaptersToRead)
                {
                    // Verse ids are chapter * 1000 + verse, so chapter 5 starts at 5001. The
                    // location derived from that id supplies the verse count, testament, book
                    // title and chapter offset used below.
                    final VerseLocation ref = new VerseLocation(currentChapter * 1000 + 1L);

                    // The fragment's slot for this chapter gets a fresh holder, which receives
                    // only the two text arrays at the end of the pass; the local holder carries
                    // everything else. currentChapter indexes the 1190-slot array made in x0, so
                    // it must stay below that length.
                    parentReader.bibleTexts[currentChapter] = new BibleTextHolder();

                    final int chapId = ref.chapter;
                    final BibleTextHolder holder = new BibleTextHolder();

                    holder.location = ref;

                    // Both columns get one entry per verse, prefilled with placeholder divs so
                    // unloaded verses still render as empty cells. The left column's class depends
                    // on whether parallel mode is on.
                    holder.texts[0] = new String[ref.verseCount];
                    holder.texts[1] = new String[ref.verseCount];

                    holder.pericopeHtml[0] = new String[ref.verseCount];
                    holder.pericopeHtml[1] = new String[ref.verseCount];

                    Arrays.fill(holder.texts[0], "<div class=\"" +
                            (parentReader.parallelEnabled ? "parallelLt" : "parallelNot") + "\"><div>&nbsp;</div></div>");
                    Arrays.fill(holder.texts[1], "<div class=\"parallelRt\"><div>&nbsp;</div></div>");
                    Arrays.fill(holder.pericopeHtml[0], "");
                    Arrays.fill(holder.pericopeHtml[1], "");

                    String versionADisplay = translationA.getVersionShortDisplay(),
                            versionBDisplay = translationB.getVersionShortDisplay();

                    // A short name containing "_" holds one name per testament, picked with
                    // testament - 1. For example, "X_Y" shows as "Y" for testament 2.
                    if (versionADisplay.contains("_"))
                    {
                        final String[] verAM = versionADisplay.split("_");
                        versionADisplay = verAM[ref.testament - 1];
                    }
                    if (versionBDisplay.contains("_"))
                    {
                        final String[] verBM = versionBDisplay.split("_");
                        versionBDisplay = verBM[ref.testament - 1];
                    }

                    // For the first version, a selected translation is an online one. Offline,
                    // every verse becomes an empty noData cell and the first cell carries the
                    // connection notice. Online, the activity loads the text. Otherwise the text
                    // is loaded from local storage. The three conditions cover every case, so
                    // exactly one branch runs.
                    if (!this.connected && translationA.isSelected())
                    {
                        final String noDataClass = "noData " + (parentReader.parallelEnabled ? "parallelLt" : "parallelNot");
                        Arrays.fill(holder.texts[0],  "<div class=\"" + noDataClass + "\">&nbsp;</div>");
                        holder.texts[0][0] = "<div class=\"" + noDataClass + "\">The " + versionADisplay +
                            " requires a reliable Internet connection!</div>";
                    }
                    else if (this.connected && translationA.isSelected())
                    {
                        parentReader.activity.loadOnlineText(holder, 0,
                                parentReader.parallelEnabled, versionADisplay);
                    }
                    else if (!translationA.isSelected())
                    {
                        parentReader.activity.loadLocalText(holder, 0,
                                parentReader.parallelEnabled, translationA);
                    }
                    // The second column is loaded by the same rules, but only in parallel mode;
                    // otherwise texts[1] keeps its placeholders.
                    if (parentReader.parallelEnabled)
                    {
                        if (!this.connected && translationB.isSelected())
                        {
                            Arrays.fill(holder.texts[1],  "<div class=\"noData parallelRt\">&nbsp;</div>");
                            holder.texts[1][0] = "<div class=\"noData parallelRt\">The " + versionBDisplay +
                                " requires a reliable Internet connection!</div>";
                        }
                        else if (this.connected && translationB.isSelected())
                        {
                            parentReader.activity.loadOnlineText(holder, 1,
                                    parentReader.parallelEnabled, versionBDisplay);
                        }
                        else if (!translationB.isSelected())
                        {
                            parentReader.activity.loadLocalText(holder, 1,
                                    parentReader.parallelEnabled, translationB);
                        }
                    }

                    // Both arrays were prefilled with non-empty placeholders, so an empty first
                    // and last verse can only come from the online loader writing empty strings.
                    // The column is then replaced with a notice that is worded differently from
                    // the offline one.
                    if (translationA.isSelected() && "".equals(holder.texts[0][0]) && "".equals(holder.texts[0][ref.verseCount - 1]))
                    {
                        final String noDataClass = "noData " + (parentReader.parallelEnabled ? "parallelLt" : "parallelNot");
                        Arrays.fill(holder.texts[0], "<div class=\"" + noDataClass + "\">&nbsp;</div>");
                        holder.texts[0][0] = "<div class=\"" + noDataClass + "\">The " + versionADisplay +
                            " requires an Internet connection!</div>";
                    }
                    if (translationB.isSelected() && "".equals(holder.texts[1][0]) && "".equals(holder.texts[1][ref.verseCount - 1]))
                    {
                        Arrays.fill(holder.texts[1], "<div class=\"noData parallelRt\">&nbsp;</div>");
                        holder.texts[1][0] = "<div class=\"noData parallelRt\">The " + versionBDisplay +
                            " requires an Internet connection!</div>";
                    }

                    final String[] contentC = holder.texts[0];
                    final int contentL = contentC.length;
                    final StringBuilder contentHTML = new StringBuilder();
                    // Starts one below the first verse id, so the increment at the top of the loop
                    // yields chapter * 1000 + 1 for index 0. For example, chapter 5 at index 2
                    // gives 5003.
                    int verIdCnt = ref.chapter * 1000;

                    // Highlights are loaded once per chapter into a map from verse id to highlight
                    // code. Rows are read in _id order and put overwrites, so when a verse has
                    // several rows the last one wins.
                    final BibleDatabase bDb = BibleDatabase.getInstance(parentReader.context, "highlights");
                    final SparseIntArray highlightColors = new SparseIntArray();

                    final String[] chapterArgs = {Integer.toString(ref.chapter)};
                    bDb.ensureOpen();
                    final Cursor c = bDb.database.query("h_entries", new String[]{"*"}, "chapterID=?", chapterArgs, null, null, "_id");
                    if (c.moveToFirst()) { do {
                        final int bibleId = c.getInt(c.getColumnIndexOrThrow("bibleID")),
                                hColor = c.getInt(c.getColumnIndexOrThrow("highlight_id"));
                        highlightColors.put(bibleId, hColor);
                    } while (c.moveToNext()); }
                    c.close();

                    for (int contentCnt = 0; contentCnt < contentL; contentCnt++)
                    {
                        verIdCnt++;
                        // A verse with no highlight row gets 0 and therefore the class
                        // highlight_0. The codes -100 and -99 select the single and double
                        // underline classes. Any other value becomes part of the class name, so 3
                        // gives highlight_3.
                        int hColor = highlightColors.get(verIdCnt, 0);
                        if (hColor == -100)
                        {
                            contentHTML.append("<div id=\"verse_");
                            contentHTML.append(verIdCnt);
                            contentHTML.append("\" class=\"highlight_single_underline\">");
                        }
                        else if (hColor == -99)
                        {
                            contentHTML.append("<div id=\"verse_");
                            contentHTML.append(verIdCnt);
                            contentHTML.append("\" class=\"highlight_double_underline\">");
                        }
                        else
                        {
                            contentHTML.append("<div id=\"verse_");
                            contentHTML.append(verIdCnt);
                            contentHTML.append("\" class=\"highlight_");
                            contentHTML.append(hColor);
                            contentHTML.append("\">");
                        }
                        // Each verse div holds the formatted left text and, in parallel mode, the
                        // right text at the same index, then closes with a newline.
                        String pHTML = BibleReaderActivity.formatVerse(verIdCnt,
                                parentReader.version1, holder.texts[0][contentCnt]);
                        contentHTML.append(pHTML);

                        final String contentCF = "";
                        if (parentReader.parallelEnabled)
                        {
                            pHTML = BibleReaderActivity.formatVerse(verIdCnt,
                                    parentReader.version2, holder.texts[1][contentCnt]);
                            contentHTML.append(pHTML);
                        }
                        else
                        {
                            contentHTML.append(contentCF);
                        }
                        contentHTML.append("</div>\n");
                    }

                    // holder.favorites uses chapId from the location, while the page-wide list
                    // below uses currentChapter; both describe this pass's chapter.
                    holder.html = contentHTML.toString();
                    holder.favorites = this.favoritesHtml(chapId);

                    // Only the text arrays are published to the fragment's slot. The html,
                    // favorites and scripts stay on the local holder and reach the page through
                    // the builders.
                    parentReader.bibleTexts[currentChapter].texts[0] = holder.texts[0];
                    parentReader.bibleTexts[currentChapter].texts[1] = holder.texts[1];

                    String tVersionDisplay = translationA.getVersionShortDisplay(),
                            tVersionDisplayB = translationB.getVersionShortDisplay();
                    if (tVersionDisplay.contains("_"))
                    {
                        final String[] tVerAM = tVersionDisplay.split("_");
                        tVersionDisplay = tVerAM[ref.testament - 1];
                    }
                    if (tVersionDisplayB.contains("_"))
                    {
                        final String[] tVerBM = tVersionDisplayB.split("_");
                        tVersionDisplayB = tVerBM[ref.testament - 1];
                    }
                    // The &#8212; entity renders as an em dash ahead of the version names. The
                    // second name is added only in parallel mode, after " | ".
                    final StringBuilder faviconT = new StringBuilder(" &#8212; ").append(tVersionDisplay).append(parentReader.parallelEnabled
                            ? " | " + tVersionDisplayB : "");
                    // "Psalms" is replaced by "Psalm" in book titles, so chapter 23 of that book
                    // shows as "Psalm 23" in the header, the heading and the button.
                    final String chapTitle = faviconT.toString(), bookT = ref.bookTitle.replace("Psalms", "Psalm");

                    // With a reading plan, each header line carries a checkbox with id
                    // pi_<chapter> and data-chap-ids; without one, the line is just a centered
                    // link. The link's data-chapter value c_<chapter> matches the id of the body
                    // row built below.
                    if (parentReader.hasReadingPlan)
                    {
                        headers.append("<p><input data-chap-ids=\"");
                        headers.append(ref.chapter);
                        headers.append("\" id=\"pi_");
                        headers.append(ref.chapter);
                        headers.append("\" type=\"checkbox\" /><a data-chapter=\"c_");
                        headers.append(ref.chapter);
                        headers.append("\">");
                        headers.append(bookT);
                        headers.append(" ");
                        headers.append(ref.chapterOffset);
                        headers.append("</a></p>");
                    }
                    else
                    {
                        headers.append("<p style=\"text-align:center;\"><a data-chapter=\"c_");
                        headers.append(ref.chapter);
                        headers.append("\">");
                        headers.append(bookT);
                        headers.append(" ");
                        headers.append(ref.chapterOffset);
                        headers.append("</a></p>");
                    }

                    // Each chapter adds two rows. The first has id c_<chapter> and a sticky h2 of
                    // book, chapter offset and version names; the second holds the verse HTML.
                    body.append("<tr id=\"c_");
                    body.append(ref.chapter);
                    body.append("\"><td><div class=\"stickyHeaders\"><h2>");
                    body.append(bookT);
                    body.append(" ");
                    body.append(ref.chapterOffset);
                    body.append(chapTitle);
                    body.append("</h2></div></td></tr><tr><td class=\"bodyCol\"><div class=\"bible\">");
                    body.append(holder.html);
                    body.append("</div></td></tr>");

                    // With a reading plan, a per-chapter "Mark as Read" checkbox follows. Its id
                    // uses the ci_ prefix, which differs from the header's pi_ prefix.
                    if (parentReader.hasReadingPlan)
                    {
                        body.append("<tr><td><div><div class=\"dbrpButton\"><label for=\"ci_");
                        body.append(ref.chapter);
                        body.append("\"><span>Mark '");
                        body.append(bookT);
                        body.append(" ");
                        body.append(ref.chapterOffset);
                        body.append("' as Read</span></label><input id=\"ci_");
                        body.append(ref.chapter);
                        body.append("\" type=\"checkbox\" data-chap-ids=\"");
                        body.append(ref.chapter);
                        body.append("\" /></div></div></td></tr>");
                    }

                    // Script fragments are concatenated in ascending chapter order and end up
                    // inside one script tag in w0.
                    scriptHead.append(holder.scriptHead);
                    scriptBody.append(holder.scriptBody);

                    favorites.append(this.favoritesHtml(currentChapter));

                    if (!transErrors.isEmpty())
                    {
                        if (!transErrors.contains(tVersionDisplay))
                        {
                            final String copyright = copyrightHtml(ref.testament, translationA.getLanguage());
                            copyRights.append(copyright);
                        }
                        if (!transErrors.contains(tVersionDisplayB))
                        {
                            final String copyright = copyrightHtml(ref.testament, translationB.getLanguage());
                            copyRights.append(copyright);
                        }
                    }
                    else
                    {
                        final String copyright = copyrightHtml(ref.testament, translationA.getLanguage()),
                                copyrightB = copyrightHtml(ref.testament, translationB.getLanguage());

                        copyRights.append(copyright);
                        copyRights.append(copyrightB);
                    }

                    transErrors.add(tVersionDisplay);
                    transErrors.add(tVersionDisplayB);
                }

                // Closes the header container opened when headers was created. The results then go
                // into the holder that x0 put in target; if x0 has not run, target is null and the
                // casts below throw.
                headers.append("</div>");
                // The reading-plan footer buttons carry all chapter ids joined by commas in
                // ascending order, such as "5,6,7", and are told apart by data-action.
                if (parentReader.hasReadingPlan)
                {
                    body.append("<tr><td><div><div class=\"dbrpButton button\" data-chap-ids=\"");
                    body.append(TextUtils.join(",", parentReader.chaptersToRead));
                    body.append("\" data-action=\"read\" ><span>Mark all as Read</span></div><div class=\"dbrpButton button\" data-chap-ids=\"");
                    body.append(TextUtils.join(",", parentReader.chaptersToRead));
                    body.append("\" data-action=\"move\" ><span>Mark all as Read &amp;<br />Read Next Passage</span></div></div></td></tr>");
                }

                ((BibleTextHolder) target).header = headers.toString();
                ((BibleTextHolder) target).html = body.toString();
                ((BibleTextHolder) target).scriptHead = scriptHead.toString();
                ((BibleTextHolder) target).scriptBody = scriptBody.toString();
                ((BibleTextHolder) target).favorites = favorites.toString();
                ((BibleTextHolder) target).copyright = copyRights.toString();
                ((BibleTextHolder) target).parallel = parentReader.parallelEnabled;
                break;

            case 1:
                final VerseTapViewFragment reader = (VerseTapViewFragment) this.reader;
                final DbrpWebViewBinding fields = ((DbrpWebViewBinding) this.firstSource);

                final ContentValues contentValues = new ContentValues();

                // The title reads "<type> for <book> <chapter>:<verse>". The default history link
                // uses the type name as scheme, the fixed host and the verse id. Both may be
                // replaced below according to the resource type.
                final String tReferenceScroll = String.valueOf(reader.verseLocation.verseInChapter),
                        title = reader.resourceTypes[reader.resourceType] + " for " + reader.verseLocation.bookTitle + " " + reader.verseLocation.chapterOffset + ":" + tReferenceScroll,
                        url = reader.resourceTypes[reader.resourceType] + "://reader.example/" + reader.verseLocation.verse;

                String contentB = "";

                // The target URL is parsed once. Its extension decides the image path, its query
                // names feed the history titles, and its lower-cased path picks the history event
                // type.
                final Uri tUrl = Uri.parse((String) target);
                final String extension = MimeTypeMap.getFileExtensionFromUrl((String) target);
                final Set<String> tParamsR = tUrl.getQueryParameterNames();
                final String lPath = tUrl.getPath().toLowerCase(Locale.US);

                if (this.connected)
                {
                    // jpg and png targets are wrapped in a minimal zoomable page and marked
                    // image/jpg, which w0 reads to enable zoom. The comparison is case-sensitive,
                    // so "JPG" takes the fetch path. The early return saves no history entry and
                    // skips the binding assignments at the end.
                    if ("jpg".equals(extension) || "png".equals(extension))
                    {
                        fields.rootView = ("<html lang=\"en-US\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, user-scalable=1\"></head>" +
                            "<body><img style=\"max-width: 100%;\" src=\"" + ((String) target) + "\" /></body></html>");
                        fields.viewB = (String) target;
                        fields.viewC = "image/jpg";
                        return;
                    }
                    else
                    {
                        fields.viewC = "text/html";
                        try
                        {
                            // Reader preferences are appended only when the URL lacks them: rl
                            // joins with "?" or "&" depending on whether a query exists, and dark,
                            // fs, od and lh always join with "&". For example, "p?rl=1" keeps rl=1
                            // and gets dark, fs, od and lh appended. An IOException leaves
                            // contentB empty, so an empty page is loaded.
                            contentB = ApiClient.fetch(((String) target) +
                                (((String) target).contains("rl=") ? "" : ((((String) target).contains("?") ? "&" : "?") + "rl=" + reader.redLetter)) +
                                (((String) target).contains("dark=") ? "" : "&dark=" + reader.darkTheme) + (((String) target).contains("fs=") ? "" : "&fs=" + reader.fontSize) +
                                (((String) target).contains("od=") ? "" : "&od=" + reader.openDyslexic) + (((String) target).contains("lh=") ? "" : "&lh=" + reader.lineHeight), null,
                                reader.sid);
                        }
                        catch (final IOException ignored) {}
                    }
                }
                else
                {
                    // Offline, the target becomes reader.htmlPath, which w0 uses as the base URL
                    // and which is why w0 enables file access in this case.
                    target = reader.htmlPath;

                    // Resource type 1 is rebuilt from the local translation databases into
                    // verTemplate.html; every other type shows noInternet.html.
                    if (reader.resourceType == 1)
                    {
                        final StringBuilder contentBBuilder = new StringBuilder();
                        String contentBT = "";

                        try { contentBT = reader.activity.readAsset("html/verTemplate.html"); }
                        catch (final IOException ignored) {}

                        // The session's bibleStore map is walked in insertion order, so the rows
                        // appear in that order. Only BibleVersion2 entries with pending set
                        // contribute rows; other entries are skipped.
                        final LinkedHashMap<String, ?> transInfo = (LinkedHashMap<String, ?>) reader.activity.getSessionValue("bibleStore");

                        for (final Map.Entry<String, ?> info : transInfo.entrySet())
                        {
                            final String translationShort = info.getKey();
                            final Object infoComp = info.getValue();

                            if (infoComp instanceof BibleVersion2)
                            {
                                final BibleVersion2 version = ((BibleVersion2) infoComp);

                                final String translationName = version.description;

                                if (version.pending)
                                {
                                    String bibleTextClass = "";

                                    // Greek and Hebrew descriptions get their own text classes;
                                    // all other descriptions get none.
                                    if (translationName.equals("Greek"))
                                    {
                                        bibleTextClass = " class=\"GkBibleText\"";
                                    }
                                    else if (translationName.equals("Hebrew"))
                                    {
                                        bibleTextClass = " class=\"HebBibleText\"";
                                    }

                                    final BibleDatabase bibleD = BibleDatabase.getInstance(reader.context, translationShort);
                                    // Each verse row from the translation's database adds one
                                    // table row, tagged with the translation key and the bible id.
                                    final Cursor c = bibleD.getVerses(reader.bibleId);
                                    if (c.moveToFirst()) { do {
                                        String transDisplay = translationShort.toUpperCase();
                                        if (transDisplay.contains("_"))
                                        {
                                            final String[] transMult = transDisplay.split("_");
                                            transDisplay = transMult[reader.verseLocation.testament - 1];
                                        }

                                        // Tags starting with "<footnote" are removed with a regex
                                        // before the narration is inserted.
                                        final String narration = c.getString(c.getColumnIndexOrThrow("Narration")).replaceAll("<footnote[^>]+>", "");

                                        contentBBuilder.append("<tr class=\"bVerse\" data-translation=\"");
                                        contentBBuilder.append(translationShort);
                                        contentBBuilder.append("\" data-bid=\"");
                                        contentBBuilder.append(reader.bibleId);
                                        contentBBuilder.append("\"><td>");
                                        contentBBuilder.append(transDisplay);
                                        contentBBuilder.append("</td><td><div");
                                        contentBBuilder.append(bibleTextClass);
                                        contentBBuilder.append(">");
                                        contentBBuilder.append(narration);
                                        contentBBuilder.append("</div></td></tr>");
                                    } while (c.moveToNext()); }

                                    c.close();
                                }
                            }
                        }

                        // The BCV placeholder receives "<book> <chapter>:<verse>" and BIBLE_DATA
                        // receives the rows. If the asset read failed, both replacements act on an
                        // empty string.
                        contentBT = contentBT.replace("<!-- BCV -->", (reader.verseLocation.bookTitle + " " + reader.verseLocation.chapterOffset + ":" + tReferenceScroll));
                        contentB = contentBT.replace("<!-- BIBLE_DATA -->", (contentBBuilder.toString()));
                    }
                    else
                    {
                        try { contentB = reader.activity.readAsset("html/noInternet.html"); }
                        catch (final IOException ignored) {}

                        // Dark theme is applied by rewriting the exact body tag, so a template
                        // whose body tag differs stays unchanged.
                        if (reader.darkTheme)
                        {
                            contentB = contentB.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
                        }

                        contentB = contentB.replace("<!-- RESOURCE -->", reader.resourceTypes[reader.resourceType]);
                    }
                }

                /* Save History entry */

                contentValues.put("title", title);
                // These are defaults that the resource-type switch may override. scrollTo is
                // always 0.
                contentValues.put("bibleID", reader.verseLocation.verse);
                contentValues.put("timestamp", System.currentTimeMillis());
                contentValues.put("link", url);
                contentValues.put("scrollTo", 0);

                // Event types are as follows. Type 0 gives 3 for lexicon paths and 2 otherwise;
                // type 1 gives 4; type 3 gives 8 or 6; type 4 gives 9 or 7; type 5 gives 10. Any
                // other type, including 2, stores no eventType. Matching paths also append a
                // suffix to secondSource, which w0 logs.
                switch (reader.resourceType)
                {
                    case 0:
                        if (lPath.contains("lexicon"))
                        {
                            this.secondSource = this.secondSource + "_LEXICON";

                            // Query names are matched case-insensitively, but getQueryParameter
                            // uses the name as written, so "Strongs=H1" still yields "Lexicon ::
                            // H1". Without such a parameter the default title stays.
                            for (final String pItem : tParamsR)
                            {
                                if ("strongs".equals(pItem.toLowerCase(Locale.US)))
                                {
                                    contentValues.put("title", ("Lexicon :: " + tUrl.getQueryParameter(pItem)));
                                }
                            }

                            contentValues.put("eventType", 3);

                            // The link is rebuilt from the path and the encoded query so that the
                            // history entry reopens this page rather than the verse.
                            contentValues.put("link", reader.resourceTypes[reader.resourceType] + "://reader.example" + (tUrl.getPath() + "?" +
                                    tUrl.getEncodedQuery()));
                        }
                        else
                        {
                            contentValues.put("eventType", 2);
                        }
                        break;

                    case 1:
                        contentValues.put("eventType", 4);
                        break;

                    case 3:
                        if (lPath.contains("comm"))
                        {
                            this.secondSource = this.secondSource + "_COMMREAD";

                            final StringBuilder mapTitle = new StringBuilder();

                            // The author value is inserted at the front and the title appended, so
                            // either parameter order yields "A :: T". With only a title the result
                            // is "T"; with only an author it is "A :: ".
                            for (final String pItem : tParamsR)
                            {
                                if ("author".equals(pItem.toLowerCase(Locale.US)))
                                {
                                    mapTitle.insert(0, (tUrl.getQueryParameter(pItem) + " :: "));
                                }
                                if ("title".equals(pItem.toLowerCase(Locale.US)))
                                {
                                    mapTitle.append(tUrl.getQueryParameter(pItem));
                                }
                            }

                            contentValues.put("eventType", 8);
                            contentValues.put("title", mapTitle.toString());

                            contentValues.put("link", reader.resourceTypes[reader.resourceType] + "://reader.example" + (tUrl.getPath() + "?" +
                                    tUrl.getEncodedQuery()));
                        }
                        else
                        {
                            contentValues.put("eventType", 6);
                        }
                        break;

                    case 4:
                        if (lPath.contains("viewtopic"))
                        {
                            this.secondSource = this.secondSource + "_VIEWTOPIC";

                            final StringBuilder mapTitle = new StringBuilder();

                            // Same title rule as above, with ta in front and tn after.
                            for (final String pItem : tParamsR)
                            {
                                if ("ta".equals(pItem.toLowerCase(Locale.US)))
                                {
                                    mapTitle.insert(0, (tUrl.getQueryParameter(pItem) + " :: "));
                                }
                                if ("tn".equals(pItem.toLowerCase(Locale.US)))
                                {
                                    mapTitle.append(tUrl.getQueryParameter(pItem));
                                }
                            }
                            contentValues.put("eventType", 9);
                            contentValues.put("title", mapTitle.toString());

                            contentValues.put("link", reader.resourceTypes[reader.resourceType] + "://reader.example" + (tUrl.getPath() + "?" +
                                    tUrl.getEncodedQuery()));
                        }
                        else
                        {
                            contentValues.put("eventType", 7);
                        }
                        break;

                    case 5:
                        // Audio entries replace the title with "Audio for <book>
                        // <chapter>:<verse>" and keep the default link.
                        contentValues.put("title", "Audio for " + reader.verseLocation.bookTitle + " " + reader.verseLocation.chapterOffset + ":" + tReferenceScroll);
                        contentValues.put("eventType", 10);
                        break;

                    default:
                        break;
                }

                // The history row is saved before the binding is filled. rootView and viewB are
                // the page and the base URL that w0 loads.
                HistoryManager.saveHistory(contentValues);

                fields.rootView = contentB;
                fields.viewB = (String) target;
                break;

            default:
                break;
        }
    }

    /**
     * Puts what m0 built on screen and then calls B0 for each handled mode.
     */
    @Override public final void w0()
    {
        switch (mode)
        {
            case 0:
                // Preface titles pair with the prefaces array by index. For version1, setLength(0)
                // clears earlier text on each match, so only the last match stays. Matches for
                // version2 are appended after it, and only in parallel mode.
                final StringBuilder prefaceScripts = new StringBuilder();

                final DailyReadingFragment pReader = (DailyReadingFragment) reader;
                final String[] prefacesT = pReader.activity.getResources().getStringArray(R.array.prefaces);

                for (int pCnt = 0; pCnt < prefacesT.length; pCnt++)
                {
                    if (pReader.version1.equals(prefacesT[pCnt]))
                    {
                        prefaceScripts.setLength(0);
                        prefaceScripts.append("BLB.Bible.prefaces['");
                        prefaceScripts.append(pReader.version1);
                        prefaceScripts.append("'] = 'See the ");
                        prefaceScripts.append(pReader.activity.getResources().getStringArray(R.array.preface_titles)[pCnt]);
                        prefaceScripts.append("';");
                    }
                }

                if (pReader.parallelEnabled)
                {
                    for (int pCnt = 0; pCnt < prefacesT.length; pCnt++)
                    {
                        if (pReader.version2.equals(prefacesT[pCnt]))
                        {
                            prefaceScripts.append("BLB.Bible.prefaces['");
                            prefaceScripts.append(pReader.version2);
                            prefaceScripts.append("'] = 'See the ");
                            prefaceScripts.append(pReader.activity.getResources().getStringArray(R.array.preface_titles)[pCnt]);
                            prefaceScripts.append("';");
                        }
                    }
                }

                // If bibleTemplate.html cannot be read, the page starts empty, every replacement
                // does nothing, and a blank document is loaded.
                String contentB = "";

                try { contentB = pReader.activity.readAsset("html/bibleTemplate.html"); }
                catch (final IOException ignored) {}

                // String.replace swaps every occurrence of each placeholder.
                contentB = contentB.replace("<!-- DBRP_HEADER -->", ((BibleTextHolder) target).header);
                contentB = contentB.replace("<!-- BIBLE_DATA -->", ((BibleTextHolder) target).html);
                // Each CSS insertion puts the CSS marker back after the new link, so the next
                // insertion lands after it. The order is dbrp.css, then version1's stylesheet,
                // then version2's in parallel mode. For example, version1 "abc" loads
                // assets/css/bibles/abcv.css.
                contentB = contentB.replace("<!-- CSS -->",
                        "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/dbrp.css\" />\n<!-- CSS -->");
                contentB = contentB.replace("<!-- JS -->",
                        "<script type=\"text/javascript\" src=\"assets/scripts/dbrp.js\"></script>");

                contentB = contentB.replace("<!-- CSS -->",
                        "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/bibles/" + pReader.version1 +
                                "v.css\" />\n<!-- CSS -->");
                if (((BibleTextHolder) target).parallel)
                {
                    contentB = contentB.replace("<!-- CSS -->",
                            "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" href=\"assets/css/bibles/" + pReader.version2 +
                                    "v.css\" />\n<!-- CSS -->");
                }

                // The deferred script joins the chapter script heads, then the bodies, then the
                // preface assignments, then ChaptersTagged as a comma-joined string.
                contentB = contentB.replace("<!-- JS-DEFER -->",
                        "<script type=\"text/javascript\">" + ((BibleTextHolder) target).scriptHead + ((BibleTextHolder) target).scriptBody +
                                prefaceScripts + "BLB.Bible.ChaptersTagged='" + TextUtils.join(",", pReader.chaptersTagged) + "';</script>");

                contentB = contentB.replace("<!-- FAVORITES -->", ((BibleTextHolder) target).favorites);

                contentB = contentB.replace("<!-- COPY-RIGHT -->", ((BibleTextHolder) target).copyright);

                if (pReader.darkTheme)
                {
                    contentB = contentB.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
                }

                // The base URL is what relative asset paths in the template resolve against; the
                // HTML is passed as UTF-8.
                pReader.webView.loadDataWithBaseURL(pReader.baseUrl, contentB, "text/html", "utf-8", null);
                this.B0();
                break;

            case 1:
                final VerseTapViewFragment reader = ((VerseTapViewFragment) this.reader);
                final DbrpWebViewBinding fields = ((DbrpWebViewBinding) this.firstSource);

                // Zoom and the wide viewport are enabled only for image pages: those that m0
                // marked image/jpg, or base URLs containing "ImageFull".
                final boolean allowZoom = ((((String) fields.viewB).contains("ImageFull")) || ("image/jpg".equals((String) fields.viewC)));

                reader.webView.getSettings().setSupportZoom(allowZoom);
                reader.webView.getSettings().setDisplayZoomControls(allowZoom);
                reader.webView.getSettings().setBuiltInZoomControls(allowZoom);
                reader.webView.getSettings().setUseWideViewPort(allowZoom);

                // File access is allowed only while offline, when m0 switched the base URL to
                // reader.htmlPath.
                reader.webView.getSettings().setAllowFileAccess(!this.connected);

                // The base URL is also passed as the history URL.
                reader.webView.loadDataWithBaseURL((String) fields.viewB, (String) fields.rootView, "text/html", "utf-8", (String) fields.viewB);

                final Bundle eventParams = new Bundle();
                // Logs secondSource after m0 has appended any suffix.
                eventParams.putString("method", ((String) this.secondSource));
                reader.firebaseAnalytics.logEvent("VERSE_TAP_VIEW", eventParams);

                // Each load counts as one new history step, and the nav buttons are refreshed
                // after both counters change.
                reader.historyIndex++;
                reader.historyCount++;
                reader.updateNavButtons();

                this.B0();
                break;

            default:
                break;
        }
    }

    /**
     * Prepares each mode before m0; both modes store the online state in connected.
     */
    @Override public final void x0()
    {
        switch (mode)
        {
            case 0:
                final DailyReadingFragment t = ((DailyReadingFragment) this.reader);
                this.connected = t.activity.isOnline();
                // Mode 0 creates the page-wide result holder and a fresh array of 1190 chapter
                // slots, which drops any texts from an earlier run.
                this.target = new BibleTextHolder();
                t.bibleTexts = new BibleTextHolder[1190];
                break;

            case 1:
                final VerseTapViewFragment reader = ((VerseTapViewFragment) this.reader);
                this.connected = reader.activity.isOnline();

                // Mode 1 logs a screen view event that uses the same name for screen and class.
                final Bundle screenBundle = new Bundle();
                screenBundle.putString("screen_name", "VERSE_TAP_VIEW");
                screenBundle.putString("screen_class", "VERSE_TAP_VIEW");
                reader.firebaseAnalytics.logEvent("SCREEN_VIEW", screenBundle);

                break;

            default:
                break;
        }
    }
}
