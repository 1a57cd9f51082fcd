/*
 * Builds and shows a web popup for a passage and verse range. m0 renders the verse HTML, loads the
 * template asset, adds the dark body class when asked, and inserts the verses at the placeholder.
 * w0 loads the result into the dialog's WebView with JavaScript and file access on, exposes the
 * bridge as "Android", and shows the dialog. w0 reads html, so without m0 first it loads an empty
 * page.
 */
package app.reader;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class ScriptDivPopupFragment extends androidx.fragment.app.l_2 {

  public final BibleViewModal host;
  public final BibleReaderActivity activity;
  public final String passage;
  public final int chapter;
  public final int verse;
  public final int endVerse;
  public final boolean darkMode;
  public final JsBibleBridge scriptBridge;
  public String html = "";

  public ScriptDivPopupFragment(
      BibleViewModal host,
      BibleReaderActivity activity,
      String passage,
      int chapter,
      int verse,
      int endVerse,
      boolean darkMode,
      JsBibleBridge scriptBridge) {
    super(6);
    this.host = host;
    this.activity = activity;
    this.passage = passage;
    this.chapter = chapter;
    this.verse = verse;
    this.endVerse = endVerse;
    this.darkMode = darkMode;
    this.scriptBridge = scriptBridge;
  }

  @Override
  public final void m0() {
    String rawHtml = activity.buildVerseHtml(chapter, verse, endVerse, passage, "verse");
    try {
      html = activity.readAsset("html/scriptDivTemplate.html");
    } catch (IOException e) {
      // keep the empty template
    }
    if (darkMode) {
      // This only matches the exact body tag; if the template's tag differs, dark mode is silently
      // not applied.
      html = html.replace("<body id=\"bodTag\">", "<body id=\"bodTag\" class=\"dark\">");
    }
    // If the template read failed, html is still empty and this leaves it empty.
    html = html.replace("<![CDATA[BUB_BODY]]>", rawHtml);
  }

  @Override
  public final void w0() {
    String basePath = "file://".concat(activity.getFilesDir().getPath().concat("/html/"));
    BibleViewModal hostView = host;
    WebView webView = ((WebView) hostView.dialog.getHolderView().findViewById(R.id.dialog_web_view));
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(true);
    // Page scripts reach the bridge as window.Android.
    webView.addJavascriptInterface(scriptBridge, "Android");
    webView.loadDataWithBaseURL(basePath, html, "text/html", "utf-8", null);
    hostView.dialog.show();
    B0();
  }

  @Override
  public final void x0() {}
}
