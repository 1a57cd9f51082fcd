package app.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Arrays;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class BibleChapterLoader extends androidx.fragment.app.l_2 {
  public final BibleView bibleView;

  /**
   * Replaced with a new holder on every x0 call; w0 finally hands it to bibleView.pageLoader.
   */
  public BibleTextHolder pageData;
  /**
   * These two versions and chapterId are read but never assigned in this class, so the caller must
   * set them before x0 runs.
   */
  public BibleVersion leftVersion, rightVersion;
  public int chapterId;
  /**
   * Overwritten in x0 with the activity's online state; true sends selected versions to the online
   * loader, false gives them the offline notice.
   */
  public boolean forceReload;
  /**
   * Display names after the testament split in m0; w0 lowercases them to build the per-version
   * stylesheet paths.
   */
  public String leftTranslation, rightTranslation;

  public BibleChapterLoader(BibleView bibleview) {
    super(6);
    this.bibleView = bibleview;
  }

  @Override
  public void m0() {
    StringBuilder preferString = new StringBuilder();

    // A combined name holds one part per testament, separated by underscores: testament 1 takes
    // index 0 and testament 2 index 1, so "A_B" gives "B" in testament 2.
    leftTranslation = leftVersion.getVersionShortDisplay();
    rightTranslation = rightVersion.getVersionShortDisplay();

    // Combined left version: pick the name for this testament
    if (leftTranslation.contains("_")) {
      leftTranslation = leftTranslation.split("_")[pageData.location.testament - 1];
    }

    // Combined right version: pick the name for this testament
    if (rightTranslation.contains("_")) {
      rightTranslation = rightTranslation.split("_")[pageData.location.testament - 1];
    }

    // Three cases per pane: a selected version while offline gets a notice in verse 1 and blank
    // rows elsewhere, a selected version while online loads remote text, and an unselected one
    // loads local text. The pane index 0 or 1 picks which texts array the loader fills.
    if (!forceReload && leftVersion.isSelected()) {
      final var divClass = "noData " + (pageData.parallel ? "parallelLt" : "parallelNot");
      Arrays.fill(pageData.texts[0], "<div class=\"" + divClass + "\">&nbsp;</div>");
      pageData.texts[0][0] = "<div class=\"" + divClass + "\">The " + leftTranslation + " requires a reliable Internet connection!</div>";
    } else if (forceReload && leftVersion.isSelected()) {
      // Load left version
      bibleView.activity.loadOnlineText(pageData, 0, pageData.parallel, leftTranslation);
    } else if (!leftVersion.isSelected()) {
      // Load local text
      bibleView.activity.loadLocalText(pageData, 0, pageData.parallel, leftVersion);
    }

    /*
     * Right-hand bible version
     */
    if (pageData.parallel) {
      // Same three cases for the right pane, reached only in parallel mode.
      if (!forceReload && rightVersion.isSelected()) {
        Arrays.fill(pageData.texts[1], "<div class=\"noData parallelRt\">&nbsp;</div>");
        pageData.texts[1][0] = "<div class=\"noData parallelRt\">The " + rightTranslation + " requires a reliable Internet connection!</div>";
      } else if (forceReload && rightVersion.isSelected()) {
        // Load right version
        bibleView.activity.loadOnlineText(pageData, 1, pageData.parallel, rightTranslation);
      } else if (!rightVersion.isSelected()) {
        // Load local text
        bibleView.activity.loadLocalText(pageData, 1, pageData.parallel, rightVersion);
      }
    }

    /*
     * Nothing was loaded for the left version
     */
    if (leftVersion.isSelected() && "".equals(pageData.texts[0][0]) && "".equals(pageData.texts[0][pageData.location.verseCount - 1])) {
      // Reached when a selected version's loader left both the first and the last verse as empty
      // strings. The placeholders from x0 are not empty, so this only fires when the loader wrote
      // blanks; the rows then get an Internet notice like the offline case.
      final var divClass = "noData " + (!pageData.parallel ? "parallelNot" : "parallelLt");
      Arrays.fill(pageData.texts[0], "<div class=\"" + divClass + "\">&nbsp;</div>");
      pageData.texts[0][0] = "<div class=\"" + divClass + "\">The " + leftTranslation + " requires an Internet connection!</div>";
    }

    /*
     * Nothing was loaded for the right version
     */
    if (rightVersion.isSelected() && "".equals(pageData.texts[1][0]) && "".equals(pageData.texts[1][pageData.location.verseCount - 1])) {
      // Right-pane counterpart of the empty-load notice; texts[1] is always allocated by x0.
      Arrays.fill(pageData.texts[1], "<div class=\"noData parallelRt\">&nbsp;</div>");
      pageData.texts[1][0] = "<div class=\"noData parallelRt\">The " + rightTranslation + " requires an Internet connection!</div>";
    }

    /*
     * Make bible rows
     */
    final var verseCount = pageData.texts[0].length;

    // Verse ids are chapterId * 1000 plus the 1-based verse number, so chapter 5, verse 3 gives
    // 5003. That id keys the highlight lookup and the verse_ element ids.
    final var bookId = 1000 * chapterId;

    final var highlights = BibleDatabase.getInstance(bibleView.appContext, "highlights");
    final var blbPericope = BibleDatabase.getInstance(bibleView.appContext, "blbPericope");

    /*
     * Get saved verse highlight and pericope data
     */
    final var markers = new SparseIntArray();
    // One slot per verse, indexed by the cursor's verse number minus one; an empty string means
    // that verse has no heading.
    final var blbPericopes = new String[pageData.location.verseCount];
    final var strings = new String[1];

    Cursor cursor;

    strings[0] = Integer.toString(chapterId);

    // Opened first because the raw database handle is queried directly below.
    highlights.ensureOpen();

    // Maps bibleID to highlight_id for every entry of this chapter; rows come in _id order, so a
    // later row for the same verse replaces an earlier one.
    cursor = highlights.database.query("h_entries", new String[]{"*"}, "chapterID=?", strings,
      null, null, "_id");

    if (cursor.moveToFirst()) {
      do {
        markers.put(cursor.getInt(cursor.getColumnIndexOrThrow("bibleID")),
          cursor.getInt(cursor.getColumnIndexOrThrow("highlight_id")));
      } while (cursor.moveToNext());
    }
    cursor.close();

    cursor = blbPericope.getPericopes(chapterId);

    Arrays.fill(blbPericopes, "");

    if (cursor.moveToFirst()) {
      do {
        final var idx = cursor.getInt(cursor.getColumnIndexOrThrow("verse"));
        final var peri = cursor.getString(cursor.getColumnIndexOrThrow("Narration"));
        // Verse 1 fills slot 0; a verse number above the chapter's verse count would throw
        // ArrayIndexOutOfBoundsException.
        blbPericopes[idx - 1] = "<div data-translation=\"" + leftVersion.getVersionShortDisplay() + "\" class=\"pericopeNot\">" + peri + "</div>";
      } while (cursor.moveToNext());
    }
    cursor.close();

    // A few fixed chapter ids get an extra heading from a string resource, written before any
    // verse row so it appears at the top of the page.
    if (chapterId == 479) {
      preferString.append("<div class=\"pericope\"><div data-translation=\"").append(leftVersion.getVersionShortDisplay()).append("\" class=\"pericopeNot\">" +
        "<div class=\"blb_DV\">").append(bibleView.getString(R.string.psalm_bok_one)).append("</div></div></div>");
    } else if (chapterId == 520) {
      preferString.append("<div class=\"pericope\"><div data-translation=\"").append(leftVersion.getVersionShortDisplay()).append("\" class=\"pericopeNot\">")
        .append("<div class=\"blb_DV\">").append(bibleView.getString(R.string.psalm_bok_two)).append("</div></div></div>");
    } else if (chapterId == 551) {
      preferString.append("<div class=\"pericope\"><div data-translation=\"").append(leftVersion.getVersionShortDisplay()).append("\" class=\"pericopeNot\">" +
        "<div class=\"blb_DV\">").append(bibleView.getString(R.string.psalm_bok_three)).append("</div></div></div>");
    } else if (chapterId == 568) {
      preferString.append("<div class=\"pericope\"><div data-translation=\"").append(leftVersion.getVersionShortDisplay()).append("\" class=\"pericopeNot\">" +
        "<div class=\"blb_DV\">").append(bibleView.getString(R.string.psalm_bok_four)).append("</div></div></div>");
    } else if (chapterId == 585) {
      preferString.append("<div class=\"pericope\"><div data-translation=\"").append(leftVersion.getVersionShortDisplay()).append("\" class=\"pericopeNot\">" +
        "<div class=\"blb_DV\">").append(bibleView.getString(R.string.psalm_bok_five)).append("</div></div></div>");
    }

    for (var i = 0; i < verseCount; ++i) {
      final var bibleID = bookId + i + 1;
      // 0 when the verse has no saved highlight, which gives the class highlight_0.
      final var highlight = markers.get(bibleID, 0);

      // In parallel mode a heading present on only one side gets a blank partner div so the two
      // columns stay aligned. For example, a right-only heading at verse 4 yields an &nbsp; left
      // div followed by the right text in one pericope block.
      if (pageData.parallel) {
        // Left-pane pericope needs buffer
        if ("".equals(pageData.pericopeHtml[0][i]) && !"".equals(pageData.pericopeHtml[1][i])) {
          pageData.pericopeHtml[0][i] = "<div data-translation=\"" + leftVersion.getVersionShortDisplay() + "\" class=\"pericopeLt\">&nbsp;</div>";
        }

        // Right-pane pericope needs buffer
        if ("".equals(pageData.pericopeHtml[1][i]) && !"".equals(pageData.pericopeHtml[0][i])) {
          pageData.pericopeHtml[1][i] = "<div data-translation=\"" + rightVersion.getVersionShortDisplay() + "\" class=\"pericopeRt\">&nbsp;</div>";
        }

        if (!"".equals(pageData.pericopeHtml[0][i]) || !"".equals(pageData.pericopeHtml[1][i])) {
          preferString.append("<div class=\"pericope\">").append(pageData.pericopeHtml[0][i]).append(pageData.pericopeHtml[1][i]).append("</div>");
        }
      } else { // Display pericope
        if (!"".equals(pageData.pericopeHtml[0][i])) {
          preferString.append("<div class=\"pericope\">").append(pageData.pericopeHtml[0][i]).append("</div>");
        }
      }

      // BLB pericope
      if (!"".equals(blbPericopes[i])) {
        preferString.append("<div class=\"pericope\">").append(blbPericopes[i]).append("</div>");
      }

      // -100 and -99 are sentinel values for single and double underlines; any other value becomes
      // a numbered highlight class.
      if (highlight == -100) {
        preferString.append("<div id=\"verse_").append(bibleID).append("\" class=\"highlight_single_underline\">");
      } else if (highlight == -99) {
        preferString.append("<div id=\"verse_").append(bibleID).append("\" class=\"highlight_double_underline\">");
      } else {
        preferString.append("<div id=\"verse_").append(bibleID).append("\" class=\"highlight_").append(highlight).append("\">");
      }

      // Each row holds the formatted left text, plus the right text in parallel mode, inside the
      // verse_<bibleID> div.
      preferString.append(bibleView.activity.formatVerse(bibleID, bibleView.bibleVersion1, pageData.texts[0][i]))
        .append(pageData.parallel ? bibleView.activity.formatVerse(bibleID, bibleView.bibleVersion2, pageData.texts[1][i]) : "")
        .append("</div>\n");
    }

    pageData.html = preferString.toString();

    final var favorites = BibleDatabase.getInstance(bibleView.appContext, "favorites");

    preferString = new StringBuilder();
    cursor = favorites.getFavoritesForChapter(chapterId);

    if (cursor.moveToFirst()) {
      do {
        preferString.append("<img class=\"favorites\" data-img-id=\"").append(cursor.getInt(cursor.getColumnIndexOrThrow("bibleID"))).append("\" src=\"assets/images/ic_star.svg\" />");
      } while (cursor.moveToNext());
    }
    // The favorites count is the cursor's row count, one star per row.
    bibleView.favoritesCount = cursor.getCount();
    cursor.close();

    pageData.favorites = preferString.toString();

    var left = leftVersion.getVersionLong();

    var right = rightVersion.getVersionLong();

    preferString = new StringBuilder("<div class=\"bibleCopyright\">");

    // Left pane copyright
    left = left.contains("|")
      ? left.split("\\|")[bibleView.reference.testament - 1] : left;

    // Right pane copyright
    right = right.contains("|")
      ? right.split("\\|")[bibleView.reference.testament - 1] : right;

    preferString.append(left).append("</div>");

    if (bibleView.parallelMode) {
      preferString.append("<div class=\"bibleCopyright\">").append(right).append("</div>");
    }

    pageData.copyright = preferString.toString();
  }

  @Override
  public void w0() {
    // Record the chapter in the history
    final var values = new ContentValues();
    // Holds JavaScript that registers preface titles for the shown versions; the left loop
    // replaces the builder on each match, while the right loop appends to it.
    var scripts = new StringBuilder();

    // Preface links for versions that have one
    final var prefs = bibleView.activity.getResources().getStringArray(R.array.prefaces);

    // prefaces and preface_titles are read as parallel arrays: a match at index i takes title i.
    for (var i = 0; i < prefs.length; ++i) {
      if (bibleView.bibleVersion1.equals(prefs[i])) {
        scripts = new StringBuilder("BLB.Bible.prefaces['" + bibleView.bibleVersion1 + "'] = 'See the " +
          bibleView.activity.getResources().getStringArray(R.array.preface_titles)[i] + "';");
      }
    }

    if (pageData.parallel) {
      for (var i = 0; i < prefs.length; ++i) {
        if (bibleView.bibleVersion2.equals(prefs[i])) {
          scripts.append("BLB.Bible.prefaces['").append(bibleView.bibleVersion2).append("'] = 'See the ")
            .append(bibleView.activity.getResources().getStringArray(R.array.preface_titles)[i]).append("';");
        }
      }
    }

    // History record of event type 1, with a link built from the chapter id and the saved scroll
    // verse.
    values.put("title", pageData.location.bookTitle + " " + pageData.location.chapterOffset);
    values.put("bibleID", pageData.location.verse);
    values.put("timestamp", System.currentTimeMillis());
    values.put("eventType", 1);
    values.put("link", "bible://blb.org/" + chapterId);
    values.put("scrollTo", pageData.scrollTo);

    HistoryManager.saveHistory(values);

    // Load bible HTML template
    String content;

    try {
      // A failed asset read leaves an empty template, so the replacements below produce an empty
      // page.
      content = bibleView.activity.readAsset("html/bibleTemplate.html");
    } catch (IOException e) {
      content = "";
    }

    // The CSS placeholder is put back after the left stylesheet so the parallel branch can insert
    // the right stylesheet at the same spot.
    var page = content
      .replace("<!-- BIBLE_DATA -->", "<tr><td class=\"bodyCol\"><div class=\"bible\" id=\"bibleRows\">" + pageData.html + "</div></td></tr>")
      .replace("<!-- JS -->", "<script type=\"text/javascript\" src=\"assets/scripts/bible.js\"></script>")
      .replace("<!-- CSS -->", "<link type=\"text/css\" media=\"screen\" rel=\"stylesheet\" "
        + "href=\"assets/css/bibles/" + leftTranslation.toLowerCase() + "v.css\" />\n<!-- CSS -->");

    page = pageData.parallel ? page.replace("<!-- CSS -->", "<link type=\"text/css\" media=\"screen\" "
      + "rel=\"stylesheet\" href=\"assets/css/bibles/" + rightTranslation.toLowerCase()
      + "v.css\" />\n<!-- CSS -->") : page;

    // Deferred script order: the holder's head and body scripts, then the preface registrations,
    // then the verse to scroll to.
    page = page.replace("<!-- JS-DEFER -->", "<script type=\"text/javascript\">"
        + pageData.scriptHead + pageData.scriptBody + scripts
      + "BLB.Bible.scrollToVerse=" + bibleView.scrollToVerse + ";"
      + "</script>")
      .replace("<!-- FAVORITES -->", pageData.favorites)
      .replace("<!-- COPY-RIGHT -->", pageData.copyright);

    // The dark class is added only if the template contains this exact body tag.
    page = bibleView.darkTheme ? page.replace("<body id=\"bodTag\">",
      "<body id=\"bodTag\" class=\"dark\">") : page;

    // Reset the WebView
    bibleView.webView.loadUrl("about:blank");

    // Load the text into the WebView
    bibleView.webView.loadDataWithBaseURL(bibleView.activity.baseUrl, page, "text/html", "utf-8", null);

    // Make sure history index is not negative
    bibleView.historyIndex = Math.max(bibleView.historyIndex, 0);
    // Clamps historyIndex into 0..size-1; with an empty history it ends at -1, which the else
    // branch raises to 0 before inserting.
    bibleView.historyIndex = bibleView.historyIndex >= bibleView.history.size() ? bibleView.history.size() - 1 : bibleView.historyIndex;

    // A changed reference rewrites the current entry in place instead of adding one; with index -1
    // the values go into a new object.
    if (bibleView.referenceChanged) {
      final var history = bibleView.historyIndex >= 0 ? (ContentValues) bibleView.history.subList(bibleView.historyIndex, bibleView.historyIndex + 1).get(0) : new ContentValues();

      history.put("chapterID", chapterId);
      history.put("parallel", pageData.parallel);
      history.put("scrollToVerse", pageData.scrollTo);

      bibleView.referenceChanged = false;
    } else {
      // Purge all the forward history
      if (bibleView.historyIndex + 1 < bibleView.history.size()) {
        // Opening a new chapter drops forward entries: with 3 entries and index 0, entries 1 and 2
        // are removed, the index becomes 1, and the new entry is added there.
        bibleView.history.subList(bibleView.historyIndex + 1, bibleView.history.size()).clear();
      }

      bibleView.historyIndex++;
      bibleView.referenceChanged = false;

      // Add the new reference to the history stack
      final var history = new ContentValues();
      history.put("chapterID", chapterId);
      history.put("parallel", pageData.parallel);
      history.put("scrollToVerse", pageData.scrollTo);

      bibleView.history.add(bibleView.historyIndex, history);
    }

    bibleView.updateTitle();

    // Get the history arrows views and adjust their colors
    final var back = (ImageView) bibleView.layoutViews.listener;
    final var fwd = (ImageView) bibleView.layoutViews.controller;
    final var ld = bibleView.activity.obtainStyledAttributes(AttrIds.attrIds);
    // Index 2 of the styled attributes gives the disabled arrow color, with a fallback color; the
    // TypedArray is recycled right after.
    final var disabled = ld.getColor(2, bibleView.appContext.getColor(R.color.arrow_disabled_dark));
    ld.recycle();

    // Both arrows start disabled; back turns white when an earlier entry exists, and forward turns
    // white when a later one does.
    back.setColorFilter(disabled, PorterDuff.Mode.SRC_ATOP);
    fwd.setColorFilter(disabled, PorterDuff.Mode.SRC_ATOP);

    if (bibleView.historyIndex > 0) {
      back.setColorFilter(bibleView.appContext.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    if (bibleView.historyIndex + 1 < bibleView.history.size()) {
      fwd.setColorFilter(bibleView.appContext.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    bibleView.pageLoader = pageData;
  }

  @Override
  public void x0() {
    final boolean rightOpen;

    // m0 uses this to decide whether selected versions load online text or show the offline
    // notice.
    forceReload = bibleView.activity.isOnline();

    // Fresh page data for this chapter
    final var loaderData = new BibleTextHolder();
    pageData = loaderData;
    // First verse id of the chapter, so chapter 5 gives 5001; its verseCount sizes all four arrays
    // below.
    pageData.location = new VerseLocation(1L + chapterId * 1000L);
    pageData.parallel = bibleView.parallelMode;
    pageData.testament = pageData.location.testament;

    pageData.scrollTo = bibleView.scrollToVerse;

    pageData.texts[0] = new String[pageData.location.verseCount];
    pageData.texts[1] = new String[pageData.location.verseCount];
    pageData.pericopeHtml[0] = new String[pageData.location.verseCount];
    pageData.pericopeHtml[1] = new String[pageData.location.verseCount];

    // Placeholders for verses that get no text
    Arrays.fill(pageData.texts[0], "<div class=\"" +
      (pageData.parallel ? "parallelLt" : "parallelNot") + "\"><div>&nbsp;</div></div>");
    // Every verse starts as a blank row so unloaded verses still render; pericope slots start
    // empty, which the loop in m0 treats as no heading.
    Arrays.fill(pageData.texts[1], "<div class=\"parallelRt\"><div>&nbsp;</div></div>");
    Arrays.fill(pageData.pericopeHtml[0], "");
    Arrays.fill(pageData.pericopeHtml[1], "");

    bibleView.webView.clearCache(true);

    rightOpen = bibleView.parallelMode;

    // The theme is applied only when a selected version is shown.
    if (leftVersion.isSelected() || (rightOpen && rightVersion.isSelected())) {
      bibleView.activity.applyTheme(bibleView.webView, bibleView.darkTheme);
    }

    // Points the audio controller at bibleView.chapterId and resets its start position to 0.
    if (bibleView.audioController != null) {
      bibleView.audioController.initialIndex = bibleView.chapterId;
      bibleView.audioController.startPosition = 0L;
    }
  }
}
