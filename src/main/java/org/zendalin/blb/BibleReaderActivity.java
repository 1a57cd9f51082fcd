package org.zendalin.blb;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.android.material.datepicker.n_2;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.reader.BibleDatabase;
import app.reader.BibleReaderTask;
import app.reader.BibleTextHolder;
import app.reader.BibleVersion;
import app.reader.BibleVersionLoader;
import app.reader.DataResetFragment;
import app.reader.DownloadSync;
import app.reader.NavMenuFragment;
import app.reader.NotificationLoader;
import app.reader.QuickNavFragment;
import app.reader.VerseLocation;

/**
 * The main screen. Screens are hosted in R.id.blank_maincontent by tag, the navigation menu and the
 * verse-tap menu live in the two sides of the sliding menu, and one media3 controller, connected to
 * PlaybackService, is the player that every audio screen shares.
 */
public class BibleReaderActivity extends BibleReaderBase {
    public static final Object databaseLock = new Object();
    public static final Object downloadLock = new Object();
    public static final Object sharedObject = new Object();
    /**
     * Passages gathered by copy (cleared first) and append (added to), one clipboard item each.
     */
    public static final ArrayList<CharSequence> copiedTexts = new ArrayList<>();
    public Player audioPlayer;
    public ListenableFuture<MediaController> bibleDataFuture;
    public MediaController bibleData;
    public boolean bibleDataReady;
    public String baseUrl;
    public Context context;
    public DownloadManager downloadManager;
    public SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this.getApplicationContext();
        this.baseUrl = "file://" + this.getFilesDir().getPath() + "/html/";
        this.downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        this.setContentView(R.layout.blank_main);
        // The left side holds the navigation menu, the right side the verse-tap menu.
        this.slidingMenu = new SlidingMenu(this);
        this.slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        this.slidingMenu.setMenu(this.getLayoutInflater().inflate(R.layout.blank_menu_one, null));
        this.slidingMenu.setSecondaryMenu(this.getLayoutInflater().inflate(R.layout.blank_menu_two, null));
        this.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // A recreated activity gets its fragments back from the saved state.
        if (bundle == null) {
            BibleView bibleView = new BibleView();
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_menu_one, new NavMenuFragment(), "MENU_NAV")
                    .replace(R.id.blank_maincontent, bibleView, "BIBLE_VIEW")
                    .commit();
            // The offer is made once; StartupTask sets SHOW_NLT for users who upgraded.
            if (this.settings.prefs.getBoolean("SHOW_NLT", false)) {
                this.settings.putBoolean("SHOW_NLT", false);
                this.startActivityForResult(new Intent(this, OnBoardMe.class), 2);
            }
            // A link forwarded by MainAppLauncher is routed as URIHandler routes it; a goto link
            // (the route URIHandler hands back to the launcher) opens here, in the Bible view just added.
            Uri data = this.getIntent().getData();
            if (data != null && String.valueOf(data.getPath()).startsWith("/goto/")) {
                DataResetFragment.openPassage(this, bibleView, data.getPath().substring("/goto/".length()));
            } else if (data != null) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, data, this, URIHandler.class));
            }
        }
        this.bibleDataFuture = new MediaController.Builder(this,
                new SessionToken(this, new ComponentName(this, PlaybackService.class))).buildAsync();
        this.bibleDataFuture.addListener(new BibleReaderTask(this, 0), ContextCompat.getMainExecutor(this));
        new NotificationLoader(this).n0();
        new BibleVersionLoader(this, 0).n0();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs the versions whose downloads finished while the app was away.
        new DownloadSync(this).n0();
        this.applyScreenSettings();
    }

    /**
     * The window settings: keep the screen on, and the orientation (off follows the device).
     */
    public void applyScreenSettings() {
        if (this.settings.prefs.getBoolean("KEEP_SCREEN_ON", false)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        String orientation = this.settings.prefs.getString("PORTRAIT_LANDSCAPE", "off");
        this.setRequestedOrientation("portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onDestroy() {
        MediaController.releaseFuture(this.bibleDataFuture);
        super.onDestroy();
    }

    /**
     * OnBoardMe answers 2 with ON_BOARD_ME "nlt" when the user adds the NLT: it is downloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && "nlt".equals(data.getStringExtra("ON_BOARD_ME"))) {
            BibleVersion nlt = (BibleVersion) ((LinkedHashMap) this.getSessionValue("bibleStore")).get("nlt");
            if (nlt != null) {
                this.startDownload(nlt);
            }
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * Hides the soft keyboard once a screen, dialog or panel has settled.
     */
    public void refreshUi() {
        this.hideSoftInputFromWindow(this.getWindow().getDecorView());
    }

    /**
     * android:onClick of the action bars' menu icon (abs_sld_menu).
     */
    public void onMenuClick(View view) {
        this.toggleMenu();
    }

    /**
     * android:onClick of the action bars' home or back icon (abs_cancel): one screen back, or
     * back to the Bible when the icon is tagged "HOME".
     */
    public void onHomeClick(View view) {
        if ("HOME".equals(view.getTag())) {
            this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            this.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * android:onClick of the verse-tap screen's drawer icon (abs_vt_drawer): opens the verse-tap
     * menu again.
     */
    public void onVerseTapMenuClick(View view) {
        this.slidingMenu.showSecondaryMenu(true);
    }

    /**
     * android:onClick of the Bible action bar's book name (abs_bible_chap_bookName): quick
     * navigation, opened at the testament of the chapter shown.
     */
    public void onQuickNavClick(View view) {
        QuickNavFragment fragment = new QuickNavFragment();
        Bundle args = new Bundle();
        args.putInt("TESTAMENT", this.settings.prefs.getInt("BIBLE_TESTAMENT", 1));
        fragment.setArguments(args);
        n_2.open(this, fragment, "QUICKNAV_BOOKS");
    }

    /**
     * android:onClick of the Bible action bar's search icon (abs_bible_search): the Bible view's
     * search box.
     */
    public void onSearchClick(View view) {
        ((BibleView) this.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW")).openSearch();
    }

    public void toggleMenu() {
        this.slidingMenu.toggle();
    }

    public void closeMenu() {
        this.slidingMenu.showContent();
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void handleAction(String text) {
        this.showMessage(text);
    }

    /**
     * Text of a file of the html tree that MainAppLauncher copied to the files dir, e.g.
     * "html/bibleTemplate.html".
     */
    public String readAsset(String path) throws IOException {
        return FileUtils.readFileToString(new File(this.getFilesDir(), path), StandardCharsets.UTF_8);
    }

    public String readRawResource(int resId) throws IOException {
        try (InputStream stream = this.getResources().openRawResource(resId)) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }

    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the favourites screen may fetch online versions' text.
     */
    public boolean isSplitLayout() {
        return this.isOnline();
    }

    /**
     * Whether the highlights screen may fetch online versions' text.
     */
    public boolean isSubscribed() {
        return this.isOnline();
    }

    /**
     * Gives the web view the page colour of the theme before a page is loaded into it.
     */
    public void applyTheme(WebView webView, boolean dark) {
        webView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
    }

    public void reloadBibleStore() {
        this.loadVersions();
        this.buildAudioEntries();
    }

    /**
     * Tells every list of versions, which loads from the Versions table, to load again.
     */
    public void refreshVersionList() {
        this.getContentResolver().notifyChange(ContentProvider.getVersionsUri(), null);
    }

    /**
     * Fills column n of holder with its chapter from the version's own database ("kjv" is
     * databases/v4/kjv.blb), with a link after each verse for its study notes (the bundled
     * blbFootnotes database), and adds the footnotes and study notes to the column's script.
     */
    public void loadLocalText(BibleTextHolder holder, int n, boolean parallel, BibleVersion version) {
        String name = version.getVersionShortDisplay().toLowerCase();
        String language = version.getVersionShort().contains("Hebrew") ? " HebBibleText" : version.getVersionShort().contains("Greek") ? " GkBibleText" : "";
        String[] range = {Integer.toString(holder.location.firstVerse), Integer.toString(holder.location.lastVerse)};
        BibleDatabase database = BibleDatabase.getInstance(this, name);
        database.ensureOpen();
        // The verses that begin a paragraph get its mark (the version's paragraphs table).
        Set<Integer> paragraphs = new TreeSet<>();
        Cursor cursor = database.database.query("paragraphs", new String[]{"bibleID"}, "bibleID BETWEEN ? AND ?", range, null, null, null);
        while (cursor.moveToNext()) {
            paragraphs.add(cursor.getInt(0));
        }
        cursor.close();
        StringBuilder script = new StringBuilder();
        HashMap<Integer, String> studyNotes = new HashMap<>();
        BibleDatabase notes = BibleDatabase.getInstance(this, "blbFootnotes");
        notes.ensureOpen();
        cursor = notes.database.query("footnotes", new String[]{"bibleID", "Formatted"}, "bibleID BETWEEN ? AND ?", range, null, null, "bibleID, _id");
        for (int bibleId = 0, number = 0; cursor.moveToNext(); bibleId = cursor.getInt(0)) {
            number = cursor.getInt(0) == bibleId ? number + 1 : 1;
            studyNotes.merge(cursor.getInt(0), "<a class=\"ftnt\" id=\"blb_" + cursor.getInt(0) + "_" + number + "\">sn</a>", String::concat);
            script.append(footnoteScript("blb_", name, cursor.getInt(0), number, cursor.getString(1)));
        }
        cursor.close();
        cursor = database.database.query("bible", new String[]{"bibleID", "Narration"}, "bibleID BETWEEN ? AND ?", range, null, null, "bibleID");
        while (cursor.moveToNext()) {
            this.putVerse(holder, n, parallel, name, language, cursor.getInt(0), paragraphs.contains(cursor.getInt(0)),
                    cursor.getString(1) + studyNotes.getOrDefault(cursor.getInt(0), ""));
        }
        cursor.close();
        cursor = database.database.query("footnotes", new String[]{"bibleID", "Formatted"}, "bibleID BETWEEN ? AND ?", range, null, null, "bibleID, _id");
        // Footnotes are numbered from 1 within each verse, as the footnote tags count them.
        for (int bibleId = 0, number = 0; cursor.moveToNext(); bibleId = cursor.getInt(0)) {
            number = cursor.getInt(0) == bibleId ? number + 1 : 1;
            script.append(footnoteScript("ftntv_", name, cursor.getInt(0), number, cursor.getString(1)));
        }
        cursor.close();
        this.putScript(holder, n, script);
    }

    /**
     * Fills column n of holder with its chapter of an online version (translation name such as
     * "NKJV") from the content service. On a failed request the column keeps its placeholders.
     */
    public void loadOnlineText(BibleTextHolder holder, int n, boolean parallel, String versionName) {
        StringBuilder ids = new StringBuilder();
        for (int bibleId = holder.location.firstVerse; bibleId <= holder.location.lastVerse; bibleId++) {
            ids.append(ids.length() == 0 ? "" : ",").append(bibleId);
        }
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("t", versionName));
        params.add(new Pair<>("bibleIDList", ids.toString()));
        // The words of Christ always come marked; the page's stylesheet shows them red or not.
        params.add(new Pair<>("rl", "true"));
        params.add(new Pair<>("rt", "MultipleVerses"));
        params.add(new Pair<>("returnType", "json"));
        try {
            String url = (String) this.getSessionValue("apkHostname") + this.getSessionValue("content");
            JSONArray verses = new JSONArray(ApiClient.fetch(url, params, (String) this.getSessionValue("sID")));
            StringBuilder script = new StringBuilder();
            for (int i = 0; i < verses.length(); i++) {
                JSONObject verse = verses.getJSONObject(i);
                int bibleId = verse.getInt("bibleID");
                this.putVerse(holder, n, parallel, versionName.toLowerCase(), "", bibleId, false, verse.getString("narration"));
                JSONArray footnotes = verse.optJSONArray("footnotes");
                for (int j = 0; footnotes != null && j < footnotes.length(); j++) {
                    script.append(footnoteScript("ftntv_", versionName.toLowerCase(), bibleId, j + 1, footnotes.getString(j)));
                }
                JSONArray blbFootnotes = verse.optJSONArray("blbFootnotes");
                for (int j = 0; blbFootnotes != null && j < blbFootnotes.length(); j++) {
                    script.append(footnoteScript("blb_", versionName.toLowerCase(), bibleId, j + 1, blbFootnotes.getString(j)));
                }
            }
            this.putScript(holder, n, script);
        } catch (IOException | JSONException e) {
            // the column keeps its placeholders
        }
    }

    /**
     * One verse of column n: a div with the column's class, as the placeholders have it, and in it
     * the paragraph mark (when the verse begins one) and the verse number, which the page's
     * stylesheet shows or hides.
     */
    private void putVerse(BibleTextHolder holder, int n, boolean parallel, String translation, String language, int bibleId, boolean paragraph, String narration) {
        int index = bibleId - holder.location.firstVerse;
        if (index >= 0 && index < holder.texts[n].length) {
            holder.texts[n][index] = "<div class=\"" + (parallel ? (n == 0 ? "parallelLt" : "parallelRt") : "parallelNot") + language
                    + "\" data-translation=\"" + translation + "\"><div>" + (paragraph ? "<span class=\"paraMark\">&#182;</span>" : "")
                    + "<span class=\"vNum\">" + bibleId % 1000 + "</span>" + narration + "</div></div>";
        }
    }

    /**
     * Column 0's footnotes go to the page's head script, column 1's to its tail.
     */
    private void putScript(BibleTextHolder holder, int n, StringBuilder script) {
        if (n == 0) {
            holder.scriptHead = holder.scriptHead + script;
        } else {
            holder.scriptBody = holder.scriptBody + script;
        }
    }

    /**
     * A footnote's script entry, keyed by its column's translation and its link's id, e.g.
     * kjv:ftntv_1001_2, as blb.js showFootnote looks it up.
     */
    private static String footnoteScript(String prefix, String translation, int bibleId, int number, String text) {
        return "BLB.Bible.footnotes['" + translation + ":" + prefix + bibleId + "_" + number + "'] = " + JSONObject.quote(text) + ";";
    }

    /**
     * A verse as the page shows it: each footnote tag becomes the link whose id, with the
     * translation, is the key of that footnote's script entry, e.g. num="2" in verse 1001 of the
     * KJV gives kjv:ftntv_1001_2; study-note links (blb_) get the translation too.
     */
    public static String formatVerse(int verseId, String version, String html) {
        return html.replaceAll("<footnote num=\"(\\d+)\" />", "<a class=\"ftnt\" id=\"ftntv_" + verseId + "_$1\">fn</a>")
                .replace("<a class=\"ftnt\" id=", "<a class=\"ftnt\" data-translation=\"" + version.toLowerCase() + "\" id=");
    }

    /**
     * A verse as plain text for the clipboard: footnotes, paragraph mark, verse number and markup
     * dropped.
     */
    public static String formatVerse(String version, String text) {
        return Html.fromHtml(text.replaceAll("<footnote[^>]*>|<a class=\"ftnt\"[^>]*>[^<]*</a>|<span class=\"(paraMark|vNum)\">[^<]*</span>", ""), Html.FROM_HTML_MODE_LEGACY)
                .toString().replace('\u00a0', ' ').trim();
    }

    /**
     * A verse (scope "verse") or its whole chapter (scope "chapter") of a version, for a popup.
     */
    public String getScripture(int book, int chapter, int verse, String version, String scope) {
        VerseLocation location = new VerseLocation(book, chapter, verse);
        if ("chapter".equals(scope)) {
            return this.buildVerseHtml(location.firstVerse, location.verse, location.lastVerse, version, scope);
        }
        return this.buildVerseHtml(location.verse, location.verse, location.verse, version, scope);
    }

    /**
     * The verses from first to last (verse ids) of verse's chapter in a version, under a heading
     * such as "John 3:16-18 (KJV)"; local or online as the version is.
     */
    public String buildVerseHtml(int first, int verse, int last, String version, String scope) {
        BibleTextHolder holder = new BibleTextHolder();
        holder.location = new VerseLocation(verse);
        holder.texts[0] = new String[holder.location.verseCount];
        Arrays.fill(holder.texts[0], "");
        BibleVersion bible = (BibleVersion) ((LinkedHashMap) this.getSessionValue("bibleStore")).get(version.toLowerCase());
        if (bible != null && bible.isSelected()) {
            this.loadOnlineText(holder, 0, false, version.contains("_") ? version.split("_")[holder.location.testament - 1] : version);
        } else if (bible != null) {
            this.loadLocalText(holder, 0, false, bible);
        }
        int from = Math.max(Math.min(first, last), holder.location.firstVerse);
        int to = Math.min(Math.max(first, last), holder.location.lastVerse);
        // The heading row holds the popup page's links (blb.js popupLink): the passage in the
        // reader, copy, append, and the whole chapter or the verse again.
        VerseLocation at = holder.location;
        StringBuilder html = new StringBuilder("<p class=\"popupLinks\" data-version=\"").append(version).append("\" data-book=\"").append(at.bookIndex)
                .append("\" data-chapter=\"").append(at.chapterOffset).append("\" data-verse=\"").append(at.verseInChapter)
                .append("\"><a class=\"pGoTo\" data-verse-id=\"").append(at.verse).append("\">").append(at.bookTitle).append(" ").append(at.chapterOffset);
        if ("verse".equals(scope)) {
            html.append(":").append(from % 1000).append(to > from ? "-" + to % 1000 : "");
        }
        html.append(" (").append(version.toUpperCase()).append(")</a> <a class=\"pCopy\">").append(this.getString(R.string.rangyButtonCopy))
                .append("</a> <a class=\"pAppend\">").append(this.getString(R.string.rangyButtonAppend)).append("</a> <a class=\"pScope\" data-scope=\"")
                .append("verse".equals(scope) ? "chapter\">" + this.getString(R.string.popup_chapter) : "verse\">" + this.getString(R.string.popup_verse)).append("</a></p>");
        for (int bibleId = from; bibleId <= to; bibleId++) {
            html.append("<div class=\"popupVerse\" data-verse-id=\"").append(bibleId).append("\">")
                    .append(formatVerse(bibleId, version, holder.texts[0][bibleId - holder.location.firstVerse])).append("</div>");
        }
        return html.toString();
    }

    /**
     * Downloads a version's database; DownloadSync hands the finished download to
     * handleFinishedDownload.
     */
    public void startDownload(BibleVersion version) {
        String key = version.getVersionShortDisplay().toLowerCase();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(
                (String) this.getSessionValue("apkHostname") + this.getSessionValue("fetchResources") + "?type=bibleDB&t=" + key));
        request.setTitle(version.getLanguage());
        request.setDestinationInExternalFilesDir(this, null, key + ".blb");
        synchronized (downloadLock) {
            long id = this.downloadManager.enqueue(request);
            Set<String> downloads = new TreeSet<>(this.settings.prefs.getStringSet("Downloads", new TreeSet<>()));
            downloads.add(Long.toString(id));
            this.settings.putStringSet("Downloads", downloads);
            this.settings.putString("downloadID" + id, key);
        }
        ContentValues values = new ContentValues();
        values.put("isDownloading", 1);
        saveDownloadState(this, key, values);
    }

    /**
     * Status 8 (successful): the file becomes databases/v4/<version>.blb and the version is
     * installed; status 16 (failed) only ends the download.
     */
    public static void handleFinishedDownload(BibleReaderActivity activity, Cursor cursor) {
        String key = activity.settings.getString("downloadID" + cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)), null);
        ContentValues values = new ContentValues();
        values.put("isDownloading", 0);
        if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            try {
                BibleDatabase.evictInstance(key);
                FileUtils.copyFile(new File(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath()),
                        new File(activity.getFilesDir().getPath() + "/databases/v4/" + key + ".blb"));
                values.put("isInstalled", 1);
                values.put("isOnline", 0);
                values.put("canUpdate", 0);
                values.put("installDate", System.currentTimeMillis() / 1000L);
                activity.runOnUiThread(new BibleReaderTask(activity, 1));
            } catch (IOException e) {
                // the version stays as it was
            }
        }
        saveDownloadState(activity, key, values);
    }

    /**
     * A download that DownloadManager no longer knows only ends.
     */
    public static void handleMissingDownload(BibleReaderActivity activity, long id) {
        ContentValues values = new ContentValues();
        values.put("isDownloading", 0);
        saveDownloadState(activity, activity.settings.getString("downloadID" + id, null), values);
    }

    private static void saveDownloadState(BibleReaderActivity activity, String key, ContentValues values) {
        BibleVersion version = (BibleVersion) ((LinkedHashMap) activity.getSessionValue("bibleStore")).get(key);
        BibleDatabase.getInstance(activity, "bibleText").saveVersion(version.getSortOrder(), values);
        activity.reloadBibleStore();
        activity.refreshVersionList();
    }
}
