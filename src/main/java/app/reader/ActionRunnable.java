/*
 * Defers one JavaScript-initiated verse popup request until run() is called, carrying the text,
 * start, end, chapter and VerseLocation captured at construction. The kind code decides how target
 * is read: three of the six branches hand the arguments to a static helper on the matching JS
 * interface class, while the others take a BibleReaderActivity from target and open a
 * BibleViewModal backed by a JsBibleBridge.
 */
package app.reader;

import org.zendalin.blb.BiblePrefacePopupDialog$jsInterface;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.VerseTapViewFragment;
import org.zendalin.blb.lxxDiffsPagePopupDialog$jsInterface;

public final class ActionRunnable implements Runnable {
    public final VerseLocation callback;
    public final String text;
    /**
     * Its type depends on kind; a mismatched pair fails with ClassCastException in run().
     */
    public final Object target;
    public final int kind;
    public final int start;
    public final int end;
    public final int chapter;

    public ActionRunnable(Object jsInterface, String text, int start, int end, int chapter, VerseLocation callback, int kind) {
        this.kind = kind;
        target = jsInterface;
        this.text = text;
        this.start = start;
        this.end = end;
        this.chapter = chapter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Kinds 1 and 2 and every value outside 0 to 4, negatives included, reach the
        // BibleViewModal path; only the activity lookup differs.
        switch(kind) {
            case 0: {
                BiblePrefacePopupDialog$jsInterface.f((BiblePrefacePopupDialog$jsInterface)target, text, start, end, chapter, callback);
                break;
            }
            case 1: {
                BibleReaderActivity activity = ((BibleView.BibleJsInterface)target).bibleView.activity;
                // The same activity, text and callback go to both the modal and its bridge.
                new BibleViewModal(activity,text,start,end,chapter,new JsBibleBridge(activity,text,callback));
                break;
            }
            case 2: {
                BibleReaderActivity activity = ((ScriptBridge)target).host.activity;
                new BibleViewModal(activity,text,start,end,chapter,new JsBibleBridge(activity,text,callback));
                break;
            }
            case 3: {
                DailyReadingFragment.BibleJsBridge.invokeScriptDivPopup((DailyReadingFragment.BibleJsBridge)target, text,start,end,chapter,callback);
                break;
            }
            case 4: {
                VerseTapViewFragment.verseTapJsInterface.dispatchScriptDivPopup((VerseTapViewFragment.verseTapJsInterface)target, text,start,end,chapter,callback);
                break;
            }
            default: {
                BibleReaderActivity activity = ((lxxDiffsPagePopupDialog$jsInterface)target).activity2;
                new BibleViewModal(activity,text,start,end,chapter,new JsBibleBridge(activity,text,callback));
            }
        }
    }
}
