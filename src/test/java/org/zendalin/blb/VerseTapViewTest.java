/*
 * Tests the verse resources screen against a ContentServer started for each test on a free port
 * from stubs/server-data. tapVerse starts the app twice so the reader uses the server's host,
 * calls the page bridge's verseTap and waits for the verse-tap menu to fill. open clicks a study
 * tool row and waits until the resources fragment records its first history entry, and page reads
 * the last HTML its WebView loaded. offline clears the active network, and follow passes a link
 * tap through the WebView client. Together these let tests check which content loads in the
 * screen, online from the server or offline from bundled databases, and which links are handed to
 * another app.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.reader.BibleDatabase;
import app.reader.MenuItemEntry;
import app.reader.VerseTapMenuFragment;
import server.ContentServer;

/** Job 9: the verse resources screen, opened from the verse-tap menu's study tools. */
@RunWith(RobolectricTestRunner.class)
public class VerseTapViewTest {
    ContentServer server;
    BibleReaderActivity reader;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; getPort later gives the chosen one to the
        // apkHostname row and the expected URLs.
        server = new ContentServer(0, new File("stubs/server-data"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the app pointed at the server stand-in (the first start copies the settings rows, the
     * reader opened next reads the changed apkHostname row), taps the verse on the reader's page and
     * waits for the menu.
     */
    VerseTapMenuFragment tapVerse(int bibleId) {
        // This start installs the niosh database, so the UPDATE below finds an apkHostname row to
        // change.
        StartHelper.startApp(null);
        BibleDatabase settings = BibleDatabase.getInstance(RuntimeEnvironment.getApplication(), "niosh");
        settings.ensureOpen();
        settings.database.execSQL("UPDATE settings SET sv = ? WHERE sn = 'apkHostname'", new Object[]{"http://localhost:" + server.getPort() + "/"});
        reader = StartHelper.startApp(null);
        BibleView bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // The bridge is called only after the reader's first page has loaded.
        StartHelper.idleUntil(() -> shadowOf(bibleView.webView).getLastLoadDataWithBaseURL() != null);
        ((BibleView.BibleJsInterface) shadowOf(bibleView.webView).getJavascriptInterface("Android")).verseTap(1, bibleId);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is fetched once and its adapter fills in later, so the next line polls its
        // count.
        VerseTapMenuFragment menu = (VerseTapMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");
        StartHelper.idleUntil(() -> menu.menuAdapter.getCount() > 17);
        return menu;
    }

    /** Taps a study tool of the menu and returns the resources screen once its page is loaded. */
    VerseTapViewFragment open(VerseTapMenuFragment menu, int titleRes) {
        ListView list = menu.getListView();
        for (int i = 0; i < menu.menuAdapter.getCount(); i++) {
            Object item = menu.menuAdapter.getItem(i);
            // Rows of other types are passed over; a row matches by the string resource of its
            // title.
            if (item instanceof MenuItemEntry && ((MenuItemEntry) item).titleRes == titleRes) {
                // performItemClick with position and id i goes through the list's item listener as
                // a tap would.
                list.performItemClick(menu.menuAdapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                VerseTapViewFragment view = (VerseTapViewFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_VIEW");
                // A historyCount of 1 means the first page of the screen has loaded; each followed
                // link raises it, as the link test shows with 2.
                StartHelper.idleUntil(() -> view.historyCount == 1);
                return view;
            }
        }
        throw new AssertionError("no row " + titleRes);
    }

    static String page(VerseTapViewFragment view) {
        return shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
    }

    void offline() {
        // With no active network info, the next screen opened takes the offline path checked by
        // the tests.
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A tap on a link of the page, as the WebView hands it to its client. */
    static boolean follow(VerseTapViewFragment view, String url) {
        // isForMainFrame and hasGesture return true, so the request looks like a user tapping a
        // link in the top-level page.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Returns the client's answer: true for a link on the server's host, which the screen then
        // loads itself.
        return shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, tap);
    }

    @Test
    public void eachStudyToolShowsTheServersPageForTheVerse() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        assertTrue(page(open(menu, R.string.vt_interlinear)).contains("<td>God</td><td><a href=\"/lexicon?strongs=G2316"));
        String translations = page(open(menu, R.string.vt_versions));
        assertTrue(translations, translations.contains("<td>KJV</td>") && translations.contains("<td>NKJV</td>") && translations.contains("<td>CSB</td>"));
        assertTrue(page(open(menu, R.string.vt_text_comms)).contains("Sample Author :: John 3</a>"));
        assertTrue(page(open(menu, R.string.vt_dicts)).contains("tn=Love\">Love</a>"));
        assertTrue(page(open(menu, R.string.vt_audio_comms)).contains("Android.playAudio('kjv'"));
        // The action bar: the drawer icon opens the verse-tap menu, the back icon returns to the reader.
        reader.findViewById(R.id.abs_vt_drawer).performClick();
        assertTrue(reader.slidingMenu.isMenuShowing());
        reader.closeMenu();
        // The cancel icon closes the resources screen, and the reader's page becomes visible
        // again.
        reader.findViewById(R.id.abs_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_VIEW"));
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW").isVisible());
    }

    @Test
    public void crossReferencesFetchAnOnlineVersionAndFallBackToTheBundledDataOffline() {
        // Stores nkjv under BIBLE_VERSION_01 before the app starts; the online cross-references
        // then tag their verses with data-translation "nkjv".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("BIBLE_VERSION_01", "nkjv").commit();
        VerseTapMenuFragment menu = tapVerse(1000016);
        String online = page(open(menu, R.string.vt_tsk));
        assertTrue(online, online.contains("<a class=\"criteria\">everlasting life</a>")
                && online.contains("[Sample text of the project] <span class=\"rl\">God so loved the world")
                && online.contains("data-bid=\"998014\" data-translation=\"nkjv\""));
        // Offline the phrases still come from the bundled tsk database and the verses from the
        // bundled KJV, with each verse's footnotes numbered from 1.
        BibleDatabase kjv = BibleDatabase.getInstance(reader, "kjv");
        kjv.ensureOpen();
        // Two notes go on verse 998014 and one on 998018, so the offline page shows numbering
        // restarting for each verse: _1 and _2 for the first, _1 for the second.
        kjv.database.execSQL("INSERT INTO footnotes (bibleID, verse, Formatted) VALUES (998014, 14, 'a'), (998014, 14, 'b'), (998018, 18, 'c')");
        offline();
        String local = page(open(menu, R.string.vt_tsk));
        assertTrue(local, local.contains("<a class=\"criteria\">his only begotten Son</a>")
                && local.contains("data-bid=\"1000036\" data-translation=\"kjv\"><td><p>Jhn 3:36</p><div><div>He that believeth on the Son"));
        assertFalse(local.contains("Sample text"));
        assertTrue(local, local.contains("footnotes['ftntv_998014_1'] = 'a';BLB.Bible.footnotes['ftntv_998014_2'] = 'b';BLB.Bible.footnotes['ftntv_998018_1'] = 'c';"));
        // A row's footnote shows its link, whose id is the key of its note: John 1:1 refers to
        // Genesis 1:1, back online from the server and offline from the bundled KJV.
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The second tapVerse starts the app again with the network back, on a verse whose
        // cross-reference row carries a footnote.
        menu = tapVerse(998001);
        String onlineNote = page(open(menu, R.string.vt_tsk));
        assertTrue(onlineNote, onlineNote.contains("the land below.<a class=\"ftnt\" id=\"ftntv_1001_1\">fn</a>")
                && onlineNote.contains("footnotes['ftntv_1001_1'] = 'sky: or, heavens (sample note of the project).';"));
        offline();
        String localNote = page(open(menu, R.string.vt_tsk));
        assertTrue(localNote, localNote.contains("the earth.<a class=\"ftnt\" id=\"ftntv_1001_1\">fn</a>")
                && localNote.contains("footnotes['ftntv_1001_1'] = 'heaven: or, heavens.';"));
    }

    @Test
    public void offlineTheTranslationsComeFromTheInstalledVersionsAndOtherToolsSaySo() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        offline();
        String translations = page(open(menu, R.string.vt_versions));
        // Offline, the translations list holds only the installed versions, so KJV and CSB appear
        // and NKJV does not.
        assertTrue(translations, translations.contains("<h2>John 3:16</h2>") && translations.contains("<td>KJV</td>") && translations.contains("<td>CSB</td>"));
        assertFalse(translations.contains("NKJV"));
        // A tool with no bundled data shows a notice that names the tool.
        assertTrue(page(open(menu, R.string.vt_dicts)).contains("This page (Dictionaries) needs an Internet connection."));
    }

    @Test
    public void linksLoadInThePageWithHistoryBackAndForward() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        VerseTapViewFragment view = open(menu, R.string.vt_dicts);
        // With one page in history, the back button starts disabled.
        assertFalse(view.binding.histBackButton.isEnabled());
        // A link on the server's own host is handled inside the screen: the client returns true
        // and the page loads as history entry 2.
        assertTrue(follow(view, "http://localhost:" + server.getPort() + "/viewtopic?ta=Project+Word+Book&tn=Love"));
        StartHelper.idleUntil(() -> view.historyCount == 2);
        assertTrue(page(view), page(view).contains("<h3>Project Word Book :: Love</h3>"));
        // With two entries, both the button and the system back callback are on; stepping back to
        // index 1 turns the callback off and enables forward.
        assertTrue(view.binding.histBackButton.isEnabled() && view.backPressedCallback.isEnabled());
        view.binding.histBackButton.performClick();
        assertEquals(1, view.historyIndex);
        assertTrue(view.binding.histForwardButton.isEnabled());
        assertFalse(view.backPressedCallback.isEnabled());
        view.binding.histForwardButton.performClick();
        assertEquals(2, view.historyIndex);
        // While its callback is enabled, system back steps the screen's history from 2 to 1.
        reader.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, view.historyIndex);
        // Links to other hosts and videos open outside the app.
        Uri map = Uri.parse("http://www.example.org/map");
        // The ResolveInfo gives the package manager an activity for the VIEW intent, so the app
        // can start it; the URL leaves the app and the history index stays at 1.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, map), browser);
        follow(view, map.toString());
        assertEquals(map, shadowOf(reader).getNextStartedActivity().getData());
        assertEquals(1, view.historyIndex);
        VerseTapViewFragment.verseTapJsInterface bridge = (VerseTapViewFragment.verseTapJsInterface) shadowOf(view.webView).getJavascriptInterface("Android");
        // playVideo starts a VIEW intent whose data is the vnd.youtube: scheme followed by the
        // last argument.
        bridge.playVideo("kjv", "Sample+Author", "John+3", 1000016, "abc123");
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:abc123", video.getDataString());
    }

    @Test
    public void anAudioCommentaryPlaysThroughTheAppsPlayer() {
        VerseTapMenuFragment menu = tapVerse(1000016);
        VerseTapViewFragment view = open(menu, R.string.vt_audio_comms);
        // The player is only created once the reader has set it up, so the wait comes before
        // playAudio.
        StartHelper.idleUntil(() -> reader.audioPlayer != null);
        ((VerseTapViewFragment.verseTapJsInterface) shadowOf(view.webView).getJavascriptInterface("Android"))
                .playAudio("kjv", "Sample+Author", "John+3", 1000016, 1, 1, 1, 1);
        StartHelper.idleUntil(() -> reader.audioPlayer.getMediaItemCount() == 1);
        // The URL is made of the server host, type audioComm and directPlay, with the call's
        // translation kjv and verse id 1000016 as t and bid.
        assertEquals("http://localhost:" + server.getPort() + "/fetchResources.cfm?type=audioComm&directPlay=true&t=kjv&bid=1000016&cid=1",
                reader.audioPlayer.getMediaItemAt(0).localConfiguration.uri.toString());
        // The artist is the author argument with the plus sign turned into a space.
        assertEquals("Sample Author", reader.audioPlayer.getMediaItemAt(0).mediaMetadata.artist.toString());
    }
}
