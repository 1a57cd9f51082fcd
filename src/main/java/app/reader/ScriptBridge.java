/*
 * Receives calls from commentary page JavaScript. Each call is posted to the UI thread through the
 * host activity, because WebView invokes interface methods off that thread.
 */
package app.reader;

import android.webkit.JavascriptInterface;

public final class ScriptBridge {

    public final CommentaryFragment3 host;

    public ScriptBridge(CommentaryFragment3 host) {
        this.host = host;
    }

    @JavascriptInterface
    public void playFile(String filename) {
        host.activity.runOnUiThread(new PlayFileRunnable(this, 18, filename));
    }

    @JavascriptInterface
    public void scriptDivPopup(String bibleShortName, int chapter, int verseStart, int verseEnd) {
        // The location is built from verseStart alone.
        VerseLocation verseLocation = new VerseLocation(verseStart);
        host.activity.runOnUiThread(new ActionRunnable(this, bibleShortName, chapter, verseStart, verseEnd, verseLocation, 2));
    }
}
