/*
 * Drives the About and Help screens through the reader activity under Robolectric. Each test
 * starts the app, opens the screen from its menu row, and reads the HTML last loaded into the
 * screen's WebView. It then calls the page's JavaScript bridge or the fragment's web client
 * directly, as a tap in the page would. Outside links are checked in two steps: no activity starts
 * until handle registers an app for that exact URL, and after that the same tap starts a VIEW
 * intent carrying it.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

/** Job 21: the About screen (its page, the rate link, the preface popup) and the Help screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    /**
     * A request shaped like a user's tap on a link in the top frame: a GET from a gesture, not a
     * redirect; only the URL varies between calls.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Registers a made-up browser with Robolectric's package manager for a VIEW intent on exactly
     * this URL, so resolving that intent finds an app to open it.
     */
    private static void handle(BibleReaderActivity reader, String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void aboutShowsItsPageRatesThroughTheStoreAndOpensThePreface() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        MenuRows.tap(reader, R.string.about);
        AboutFragment about = (AboutFragment) reader.getSupportFragmentManager().findFragmentByTag("ABOUT_BLB");
        WebView page = about.getView().findViewById(R.id.web_view);
        // The page is passed in as a string, so the check reads it from the WebView shadow: the
        // rate hook must be present and the version placeholder must have been filled in.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Android.rateMyApp()") && !html.contains("<!-- APP_VERSION -->"));

        // JsBridge is an inner class, so it is created on this fragment instance; calling
        // rateMyApp here stands for the page's script calling it.
        about.new JsBridge().rateMyApp();
        Intent rate = shadowOf(reader).getNextStartedActivity();
        assertEquals("market://details?id=org.zendalin.blb", rate.getDataString());

        // The preface popup is shown through the main looper, so the looper is idled before its
        // WebView is looked up. With an empty second argument the page's PrefaceTarget comes out
        // empty, and the body placeholder must be replaced.
        about.new JsBridge().prefacePopup("kjv", "");
        shadowOf(Looper.getMainLooper()).idle();
        WebView preface = reader.findViewById(R.id.dialog_web_view);
        String text = shadowOf(preface).getLastLoadDataWithBaseURL().data;
        assertTrue(text, text.contains("PrefaceTarget=''") && !text.contains("<![CDATA[BUB_BODY]]>"));

        String web = "https://example.org/about";
        // With no app registered for the URL, the tap starts nothing.
        about.webClient.shouldOverrideUrlLoading(page, tap(web));
        assertNull(shadowOf(reader).getNextStartedActivity());
        handle(reader, web);
        about.webClient.shouldOverrideUrlLoading(page, tap(web));
        assertEquals(web, shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsItsPageAndSendsLinksOut() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        MenuRows.tap(reader, R.string.help);
        HelpFragment help = (HelpFragment) reader.getSupportFragmentManager().findFragmentByTag("HELP_BLB");
        WebView page = help.getView().findViewById(R.id.web_view);
        // The page's mail and web links go to the apps that take them.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // For each scheme, the first href in the page that starts with it is taken as the link to
        // tap.
        for (String scheme : new String[] {"mailto:", "https:"}) {
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(" + scheme + "[^\"]+)\"").matcher(html);
            assertTrue(html, link.find());
            handle(reader, link.group(1));
            // True means the WebView does not load the link itself; instead the intent goes out to
            // the registered app.
            assertTrue(help.webViewClient.shouldOverrideUrlLoading(page, tap(link.group(1))));
            assertEquals(link.group(1), shadowOf(reader).getNextStartedActivity().getDataString());
        }
    }
}
