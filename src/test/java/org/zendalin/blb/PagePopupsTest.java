/*
 * Opens the reader's popups by calling its page bridge directly, as the page's script would. It
 * checks the markup or URL each popup loads, and that each popup closes again through its own
 * bridge. Popups are found by walking the activity's view tree for shown dialog_web_view views.
 * Their links are tapped by reading values out of the loaded markup with regular expressions and
 * passing them to the popup's bridge. The copy and append links are checked on the clipboard, and
 * the scope link on the chapter page the bridge builds.
 */
package org.zendalin.blb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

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
        // Walks depth-first from the decor view, each parent before its children, in child order.
        collect(reader.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        // Views that are not shown are skipped, so a closed popup whose view is still attached is
        // not counted.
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
        // Waits until exactly one popup is shown and it has been given a URL or page data; two
        // shown at once would keep it waiting.
        StartHelper.idleUntil(() -> popups(reader).size() == 1 && (shadowOf(popups(reader).get(0)).getLastLoadedUrl() != null
                || shadowOf(popups(reader).get(0)).getLastLoadDataWithBaseURL() != null));
        return popups(reader).get(0);
    }

    /** An attribute of the first element of a class in the popup's markup. */
    static String attribute(String html, String className, String name) {
        // The class value must equal className exactly, and the attribute must come after it
        // inside the same tag. Given class="pGoTo" data-verse-id="1000016", it returns 1000016. No
        // match fails the test, with the markup as the message.
        Matcher found = Pattern.compile("class=\"" + className + "\"[^>]*? " + name + "=\"([^\"]*)\"").matcher(html);
        assertTrue(html, found.find());
        return found.group(1);
    }

    /**
     * Taps a link of the scripture popup's heading row (pGoTo, pCopy or pAppend) as its page script
     * does: the bridge is called with the values that the page's markup carries.
     */
    public static void tapPopupLink(WebView popup, String link) throws Exception {
        String html = shadowOf(popup).getLastLoadDataWithBaseURL().data;
        JsBibleBridge bridge = (JsBibleBridge) shadowOf(popup).getJavascriptInterface("Android");
        if ("pGoTo".equals(link)) {
            // The verse id is parsed as a long for goToPassageInApp.
            bridge.goToPassageInApp(Long.parseLong(attribute(html, "pGoTo", "data-verse-id")));
            return;
        }
        JSONObject verses = new JSONObject();
        // Each popupVerse div becomes one entry: its data-verse-id is the key, and its inner
        // markup up to the closing divs is the value. The resulting JSON is what the copy and
        // append calls take.
        Matcher verse = Pattern.compile("class=\"popupVerse\" data-verse-id=\"(\\d+)\">(.*?</div></div>)</div>").matcher(html);
        while (verse.find()) verses.put(verse.group(1), verse.group(2));
        // The markup carries the version in lower case and it is passed upper-cased, matching the
        // [KJV] of the copied heading.
        String version = attribute(html, "popupLinks", "data-version").toUpperCase();
        // Any link other than pGoTo or pCopy reaches the append call.
        if ("pCopy".equals(link)) bridge.copyPassageToClipboard(version, verses.toString());
        else bridge.appendPassageToClipboard(version, verses.toString());
    }

    @Test
    public void aScriptureReferenceOpensItsPassage() throws Exception {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        // 1000016 to 1000018 are John 3:16-18, chapter id 1000 times 1000 plus each verse.
        ReadChapterTest.bridge(view).scriptDivPopup("kjv", 1000016, 1000016, 1000018);
        WebView popup = popup(reader);
        String html = shadowOf(popup).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(">John 3:16-18 (KJV)</a>"));
        assertTrue(html.contains("For God so loved the world") && html.contains("He that believeth on him is not condemned"));
        // Text from outside verses 16 to 18 must not appear.
        assertFalse(html.contains("Verily, verily"));
        // Its links copy and append the passage, and show the whole chapter.
        tapPopupLink(popup, "pCopy");
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copy puts the reference, with the version in brackets, on its first line, then each
        // verse after its number.
        assertTrue(copied, copied.startsWith("John 3:16-18 [KJV]\n16 For God so loved the world") && copied.contains(" 18 He that believeth"));
        tapPopupLink(popup, "pAppend");
        // Appending adds a second item to the same clip instead of replacing the first.
        assertEquals(2, clipboard.getPrimaryClip().getItemCount());
        JsBibleBridge bridge = (JsBibleBridge) shadowOf(popup).getJavascriptInterface("Android");
        assertEquals("chapter", attribute(html, "pScope", "data-scope"));
        // The chapter view is asked for with the version, book, chapter and verse the popup's
        // links carry. Its own scope link then offers the verse view back.
        String chapter = bridge.getPopupScriptureChapter(attribute(html, "popupLinks", "data-version"), Integer.parseInt(attribute(html, "popupLinks", "data-book")),
                Integer.parseInt(attribute(html, "popupLinks", "data-chapter")), Integer.parseInt(attribute(html, "popupLinks", "data-verse")));
        assertTrue(chapter, chapter.contains(">John 3 (KJV)</a>") && chapter.contains("There was a man of the Pharisees") && chapter.contains("data-scope=\"verse\""));
        // The popup's own page closes it through its bridge.
        bridge.dismissDialog();
        // The popup may close on a later loop pass, so the test waits for it.
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }

    @Test
    public void thePrefaceOpensAndItsReferencesPopUp() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        // Opens the about section of the KJV preface; the target is written into the page's script
        // as PrefaceTarget.
        ReadChapterTest.bridge(view).prefacePopup("kjv", "about");
        WebView preface = popup(reader);
        String html = shadowOf(preface).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("About the King James Version (KJV)") && html.contains("PrefaceTarget='about';"));
        // The page's close mark calls closeMe on the preface's bridge.
        ((BiblePrefacePopupDialog$jsInterface) shadowOf(preface).getJavascriptInterface("PrefaceDroid")).closeMe();
        // This bridge is registered as PrefaceDroid, not Android, and the popup must be gone once
        // closeMe runs.
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }

    @Test
    public void theLxxDifferencesPageOpensWithItsBridge() {
        BibleReaderActivity reader = StartHelper.startApp(null);
        BibleView view = ReadChapterTest.bibleView(reader);
        ReadChapterTest.nextPage(view.webView, null);
        ReadChapterTest.bridge(view).lxxDiffsPage();
        WebView lxx = popup(reader);
        // This page is loaded by URL from the reader's base URL, not as page data, which is the
        // other case popup() accepts.
        assertEquals(reader.baseUrl + "lxxDiffs.html", shadowOf(lxx).getLastLoadedUrl());
        ((lxxDiffsPagePopupDialog$jsInterface) shadowOf(lxx).getJavascriptInterface("Android")).closeMe();
        StartHelper.idleUntil(() -> popups(reader).isEmpty());
    }
}
