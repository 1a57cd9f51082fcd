/*
 * JavaScript bridge for a page shown in a BibleViewModal: page script can close the modal, or ask
 * for a verse popup that is handed to the reader activity's UI thread.
 */
package org.zendalin.blb;

import android.webkit.JavascriptInterface;

import app.reader.ActionRunnable;
import app.reader.BibleViewModal;
import app.reader.JsBibleBridge;
import app.reader.VerseLocation;

public class lxxDiffsPagePopupDialog$jsInterface extends JsBibleBridge {
    public final BibleViewModal dialog2;
    public final BibleReaderActivity activity2;

    public lxxDiffsPagePopupDialog$jsInterface(BibleViewModal bibleViewModal, BibleReaderActivity bibleReaderActivity) {
        this.dialog2 = bibleViewModal;
        this.activity2 = bibleReaderActivity;
    }

    @JavascriptInterface
    public void closeMe() {
        BibleViewModal bibleViewModal = this.dialog2;
        bibleViewModal.dialog.dismiss();
    }

    @JavascriptInterface
    public void scriptDivPopup(String originText, int book, int chapter, int verse) {
        // Methods marked @JavascriptInterface run on a WebView background thread, so the popup
        // work is wrapped in an ActionRunnable and posted to the UI thread.
        VerseLocation verseLocation = new VerseLocation(chapter);
        ActionRunnable actionRunnable = new ActionRunnable(this, originText, book, chapter, verse, verseLocation, 5);
        BibleReaderActivity bibleReaderActivity = this.activity2;
        bibleReaderActivity.runOnUiThread(actionRunnable);
    }
}
