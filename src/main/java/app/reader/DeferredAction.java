/*
 * Runs one deferred action on a BibleView, chosen by kind: show the previous chapter, show the
 * next chapter, refill the audio Bible list, or reload the Bible.
 */
package app.reader;

import org.zendalin.blb.BibleView;

public final class DeferredAction implements Runnable {
    public final int kind; // 0 for Previous, 1 for Next, 2 for populateAudioBibles, otherwise reloadBible
    public final BibleView view;

    public DeferredAction(BibleView bibleView, int which) {
        this.kind = which;
        this.view = bibleView;
    }

    @Override
    public void run() {
        switch (kind) {
            // The view must be non-null for kinds 0 and 1; only the other two kinds check for
            // null.
            case 0 -> view.showPreviousChapter();
            case 1 -> view.showNextChapter();
            case 2 -> {
                if (view != null && view.audioController != null) {
                    view.audioController.populateAudioBibles();
                }
            }
            default -> {
                if (view != null) {
                    view.reloadBible();
                }
            }
        }
    }
}
