/*
 * Tests the text and audio commentary screens reached from the reader's navigation menu, served by
 * a local content server over stub data. Setup starts the server, drops open databases, prepares
 * the device, starts the reader and points its host name session value at the server. Helpers open
 * a menu entry and return its fragment by tag, open the first author's table of contents, and read
 * an article by tapping its row, capturing the page the WebView loads and going back. The tests
 * cover the author list, bio and filter, articles read online, from cache and offline,
 * next-section links, audio and video entries, and screens kept across rotation.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

import server.ContentServer;

/** Job 17: commentaries, from the navigation menu of the reader that the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class CommentariesTest {
    private ContentServer server;
    private BibleReaderActivity reader;

    @Before
    public void startServerAndApp() throws Exception {
        // The server is created with port 0, and the port it actually uses is read back with
        // getPort when the host name is built.
        server = new ContentServer(0, new File("stubs/server-data"));
        server.start();
        // A new process: no database is open yet (an earlier test's files are gone).
        BibleDatabase.closeAll();
        StartHelper.prepareDevice();
        reader = StartHelper.startApp(null);
        reader.putSessionValue("apkHostname", "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        StartHelper.stopApp();
        server.stop();
    }

    /** Opens the navigation menu and taps the entry with this title, as a user does. */
    private Fragment openFromMenu(int title, String tag) {
        reader.toggleMenu();
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = menu.getListView();
        // Every matching entry is clicked, then the looper is idled so the new fragment is added
        // before it is looked up by tag.
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == title) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void textCommentaryAuthorBioTableOfContentsAndArticle() {
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.text_comms, "TEXT_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        ListView list = authors.listView;
        View row = authors.adapter.getView(0, null, list);
        // The list row shows the name surname first, while the author screen shows it in reading
        // order.
        assertEquals("Author, Sample", ((TextView) row.findViewById(R.id.authorName)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryAuthorFragment author = (CommentaryAuthorFragment) reader.getSupportFragmentManager().findFragmentByTag("TEXT_COMM_AUTHOR_VIEW");
        View screen = author.getView();
        // The table of contents fills asynchronously, so the test waits for its first child before
        // reading the bio.
        StartHelper.idleUntil(() -> ((android.view.ViewGroup) screen.findViewById(R.id.text_comms_list)).getChildCount() > 0);
        assertEquals("Sample Author", ((TextView) screen.findViewById(R.id.comm_author_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.comm_author_bio)).getText().toString().startsWith("A sample author"));

        // The table of contents: the commentary's name, then its articles.
        android.view.ViewGroup contents = screen.findViewById(R.id.text_comms_list);
        assertEquals("Sample Commentary", ((TextView) contents.getChildAt(0).findViewById(R.id.group_text)).getText().toString());
        assertEquals("John 3", ((TextView) contents.getChildAt(1).findViewById(R.id.section_text)).getText().toString());
        assertTrue(readArticle(contents, 1).contains("Jesus speaks with Nicodemus"));
    }

    /** Taps the article row of the table of contents and returns the page the reader loads. */
    private String readArticle(android.view.ViewGroup contents, int row) {
        contents.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryFragment3 article = (CommentaryFragment3) reader.getSupportFragmentManager().findFragmentByTag("COMM_AUTHOR_TEXT_VIEW");
        // The article loads asynchronously; the page is ready once the WebView shadow records a
        // loadDataWithBaseURL call.
        StartHelper.idleUntil(() -> shadowOf(article.webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(article.webView).getLastLoadDataWithBaseURL().data;
        // Popping back returns to the table of contents, so the same contents view can be tapped
        // again.
        reader.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        return html;
    }

    @Test
    public void theNextSectionLinkOfAnArticleOpensTheNextSection() {
        // Row 1 of the table of contents is the John 3 article.
        openAuthor().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryFragment3 article = (CommentaryFragment3) reader.getSupportFragmentManager().findFragmentByTag("COMM_AUTHOR_TEXT_VIEW");
        StartHelper.idleUntil(() -> shadowOf(article.webView).getLastLoadDataWithBaseURL() != null);
        // Captures the link's path without its leading slash, because the base URL supplies one.
        java.util.regex.Matcher next = java.util.regex.Pattern.compile("data-path=\"/([^\"]+)\">Next Section")
                .matcher(shadowOf(article.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(next.find());
        // The page script sends the tapped path, against the page's base URL, to the WebView's client.
        android.net.Uri url = android.net.Uri.parse(reader.baseUrl + next.group(1));
        // A return of true means the client handled the link itself, and the wait below shows it
        // loaded the next section into the WebView.
        assertTrue(article.webView.getWebViewClient().shouldOverrideUrlLoading(article.webView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }));
        // The loaded page's history URL identifies the section that came next.
        StartHelper.idleUntil(() -> shadowOf(article.webView).getLastLoadDataWithBaseURL().historyUrl.endsWith("/sample/john_1.cfm"));
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("John begins where Genesis begins"));
    }

    private android.view.ViewGroup openAuthor() {
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.text_comms, "TEXT_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        authors.adapter.getView(0, null, authors.listView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = reader.getSupportFragmentManager().findFragmentByTag("TEXT_COMM_AUTHOR_VIEW").getView();
        android.view.ViewGroup contents = screen.findViewById(R.id.text_comms_list);
        StartHelper.idleUntil(() -> contents.getChildCount() > 0);
        return contents;
    }

    @Test
    public void anAuthorWithNoBioInTheRowsLanguageOpensWithoutACrash() throws Exception {
        BibleDatabase db = BibleDatabase.getInstance(reader, "commentaries");
        db.ensureOpen();
        // Moving every bio to language 2 leaves the author with no bio in the row's language.
        db.database.execSQL("UPDATE authorBios SET languageID = 2");
        CommentaryAuthorFragment.author = new ScriptureRef();  // the author of an earlier screen
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.text_comms, "TEXT_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        authors.adapter.getView(0, null, authors.listView).performClick();
        // The load finds no author, then hands its result to the screen on the main looper.
        StartHelper.idleUntil(() -> CommentaryAuthorFragment.author == null);
        // A short sleep lets the background load post its result, and idling then delivers it; the
        // test passes if that delivery does not throw.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anArticleMissingFromTheDatabaseIsFetchedCachedAndThenReadOffline() {
        android.view.ViewGroup contents = openAuthor();
        // Row 2 is an article not stored in the database, so reading it fetches it from the server
        // and stores it.
        assertTrue(readArticle(contents, 2).contains("John begins where Genesis begins"));
        BibleDatabase db = BibleDatabase.getInstance(reader, "commentaries");
        assertTrue(db.getArticle("/sample/john_1.cfm").articleContent.contains("John begins where Genesis begins"));

        server.stop();
        // With the server stopped and no active network, the second read can only come from the
        // stored copy.
        shadowOf((android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(readArticle(contents, 2).contains("John begins where Genesis begins"));
    }

    @Test
    public void offlineAnArticleNotCachedShowsTheNoInternetPage() throws Exception {
        shadowOf((android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String html = readArticle(openAuthor(), 2);
        // With no network and nothing cached, the WebView gets exactly the bundled no-internet
        // page.
        assertEquals(reader.readAsset("html/noInternet.html"), html);
    }

    @Test
    public void anAuthorsAudioAndVideoListAndAVideoOpensItsApp() {
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.audio_comms, "AUDIO_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        authors.adapter.getView(0, null, authors.listView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryAuthorFragment author = (CommentaryAuthorFragment) reader.getSupportFragmentManager().findFragmentByTag("AUDIO_COMM_AUTHOR_VIEW");
        StartHelper.idleUntil(() -> author.listView != null && author.listView.getAdapter() != null);
        View section = author.listView.getAdapter().getView(0, null, author.listView);
        assertEquals("The Gospel of John", ((TextView) section.findViewById(R.id.group_text)).getText().toString());
        section.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AuthorAudioFragment audio = (AuthorAudioFragment) reader.getSupportFragmentManager().findFragmentByTag("COMM_AUTHOR_AUDIO_VIEW");
        StartHelper.idleUntil(() -> audio.sectionAdapter != null);
        // The section lists two entries; the second is a video.
        assertEquals(2, audio.sectionAdapter.getCount());
        View video = audio.sectionAdapter.getView(1, null, audio.listView);
        assertEquals("John 3 (sample video of the project)", ((TextView) video.findViewById(R.id.audio_title)).getText().toString());
        video.performClick();
        // Tapping the video starts an activity for a vnd.youtube URI rather than playing it in the
        // app.
        assertEquals("vnd.youtube:sampleVideo", shadowOf(reader).getNextStartedActivity().getData().toString());
    }

    @Test
    public void turningTheDeviceKeepsTheAudioListAndAuthorScreens() {
        openFromMenu(R.string.audio_comms, "AUDIO_COMM_VIEW");
        // Rotation recreates the activity, so the reader field is replaced with the new one.
        reader = StartHelper.turnDevice();
        // The static view mode survives the rotation, keeping the audio list mode.
        assertEquals(2, CommentaryFragment.viewMode);
        CommentaryFragment authors = (CommentaryFragment) reader.getSupportFragmentManager().findFragmentByTag("AUDIO_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        authors.adapter.getView(0, null, authors.listView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reader = StartHelper.turnDevice();
        // After the second rotation, the author screen still names the audio author view, with
        // section type 2.
        assertEquals("AUDIO_COMM_AUTHOR_VIEW", CommentaryAuthorFragment.screenName);
        assertEquals(2, CommentaryAuthorFragment.sectionType);
    }

    @Test
    public void theFilterKeepsTheAuthorsWhoseNameHoldsTheText() {
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.text_comms, "TEXT_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        authors.searchView.setQuery("xyz", false);
        shadowOf(Looper.getMainLooper()).idle();
        // No author name contains "xyz", and "SAMP" matches "Sample" regardless of case.
        assertEquals(0, authors.adapter.getCount());
        authors.searchView.setQuery("SAMP", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, authors.adapter.getCount());
    }
}
