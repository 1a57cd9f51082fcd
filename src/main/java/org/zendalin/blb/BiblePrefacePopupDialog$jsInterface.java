/*
 * Lets the page JavaScript in the preface dialog close the dialog and open scripture popups for
 * the references it contains. The bridge keeps the dialog and the reader activity it was built
 * with. Closing acts on the dialog directly, while popup requests are wrapped in an ActionRunnable
 * and posted to the activity's UI thread.
 */
package org.zendalin.blb;

import android.webkit.JavascriptInterface;

import app.reader.ActionRunnable;
import app.reader.BibleViewModal;
import app.reader.JsBibleBridge;
import app.reader.PrefaceDialog;
import app.reader.VerseLocation;

/**
 * Methods exposed to page JavaScript in the Bible preface dialog.
 */
public class BiblePrefacePopupDialog$jsInterface extends JsBibleBridge {
    public final PrefaceDialog dialog2;
    public final BibleReaderActivity activity2;

    public BiblePrefacePopupDialog$jsInterface(PrefaceDialog prefaceDialog, BibleReaderActivity bibleReaderActivity) {
        this.dialog2 = prefaceDialog;
        this.activity2 = bibleReaderActivity;
    }

    /**
     * Opens the scripture popup of a reference in the preface.
     */
    public static void f(BiblePrefacePopupDialog$jsInterface iface, String text, int start, int end, int chapter, VerseLocation callback) {
        BibleReaderActivity activity = iface.activity2;
        // The modal gets its own bridge over the same activity, carrying the reference text and
        // the callback.
        new BibleViewModal(activity, text, start, end, chapter, new JsBibleBridge(activity, text, callback));
    }

    @JavascriptInterface
    public void closeMe() {
        PrefaceDialog prefaceDialog = this.dialog2;
        // A second call finds the dialog already dismissed and its field cleared.
        if (prefaceDialog.dialog != null)
            prefaceDialog.dialog.dismiss();
    }

    @JavascriptInterface
    public void scriptDivPopup(String originText, int book, int chapter, int verse) {
        VerseLocation verseLocation = new VerseLocation(chapter);
        ActionRunnable actionRunnable = new ActionRunnable(this, originText, book, chapter, verse, verseLocation, 0);
        BibleReaderActivity bibleReaderActivity = this.activity2;
        // WebView calls JavascriptInterface methods on a background thread, so the popup work is
        // posted to the activity's UI thread rather than run here.
        bibleReaderActivity.runOnUiThread(actionRunnable);
    }
}
