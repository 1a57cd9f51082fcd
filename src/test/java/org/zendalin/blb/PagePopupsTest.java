package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reader.JsBibleBridge;

/** Job 7: the popups that the reader's page opens through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class PagePopupsTest {

    /** The web views of the popups on the screen, oldest first. */
    static List<WebView> popups(BibleReaderActivity reader) {
        List<WebView> found = new ArrayList<>();
        collect(reader.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        if (view.getId() == R.id.dialog_web_view && view.isShown()) {
            found.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The popup on the screen, once its page is loaded. */
    static WebView popup(BibleReaderActivity reader) {
        StartHelper.idleUntil(() -> popups(reader).size() == 1 && (shadowOf(popups(reader).get(0)).getLastLoadedUrl() != null
                || shadowOf(popups(reader).get(0)).getLastLoadDataWithBaseURL() != null));
        return popups(reader).get(0);
    }

    @Test
    public void aScriptureReferenceOpensItsPassage() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        ReadChapterTest.bridge(view).scriptDivPopup("kjv", 1000016, 1000016, 1000018);
        WebView popup = popup(reader);
        String html = shadowOf(popup).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>John 3:16-18 (KJV)</p>"));
        assertTrue(html.contains("For God so loved the world") && html.contains("He that believeth on him is not condemned"));
        assertFalse(html.contains("Verily, verily"));
        // The popup's own page closes it through its bridge.
        JsBibleBridge bridge = (JsBibleBridge) shadowOf(popup).getJavascriptInterface("Android");
        bridge.dismissDialog();
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }

    @Test
    public void thePrefaceOpensAndItsReferencesPopUp() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        ReadChapterTest.bridge(view).prefacePopup("kjv", "about");
        WebView preface = popup(reader);
        String html = shadowOf(preface).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("About the King James Version (KJV)") && html.contains("PrefaceTarget='about';"));
        // The page's close mark calls closeMe on the preface's bridge.
        ((BiblePrefacePopupDialog$jsInterface) shadowOf(preface).getJavascriptInterface("PrefaceDroid")).closeMe();
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }

    @Test
    public void theLxxDifferencesPageOpensWithItsBridge() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        ReadChapterTest.bridge(view).lxxDiffsPage();
        WebView lxx = popup(reader);
        assertEquals(reader.baseUrl + "lxxDiffs.html", shadowOf(lxx).getLastLoadedUrl());
        ((lxxDiffsPagePopupDialog$jsInterface) shadowOf(lxx).getJavascriptInterface("Android")).closeMe();
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }
}
