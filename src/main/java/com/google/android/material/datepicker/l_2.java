/*
 * Routes a page-button click to the owning screen, choosing by mode and then by the clicked view's
 * id. BibleView keeps its own history list and index and reloads the chosen entry itself. The
 * commentary and verse-tap screens instead step the WebView's own back/forward list and move a
 * counter with it before refreshing their buttons. Auto-scroll calls a page script with the
 * screen's speed, or 0 to stop. The scrolling flag lives on this listener instance, so the on/off
 * state belongs to the listener, not the screen.
 */
package com.google.android.material.datepicker;

import android.view.View;
import android.widget.PopupMenu;

import app.reader.BibleViewMenuListener;
import app.reader.CommentaryFragment3;
import app.reader.DailyReadingFragment;
import app.reader.VerseLocation;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.VerseTapViewFragment;

/**
 * Click listener of the page buttons (bookmark, history back/forward/top, auto-scroll). mode picks
 * the screen: 5 BibleView, 6 CommentaryFragment3, 7 DailyReadingFragment, 8 VerseTapViewFragment.
 */
public final class l_2 implements View.OnClickListener {
    /**
     * Any value other than 5, 6 or 7 takes the VerseTapViewFragment branch, so owner must be the
     * type the mode names or the cast throws ClassCastException.
     */
    public final int mode;
    public final Object owner;
    // true while the page scrolls by itself
    public boolean scrolling = false;

    public l_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (this.mode) {
            case 5: {
                BibleView view = (BibleView) this.owner;
                if (id == R.id.bibleBookMark) {
                    // Item 1 goes to the stored bookmark, item 2 stores the verse scrolled to.
                    long bookMark = view.prefsStore.getLong(0L, "BOOK_MARK");
                    PopupMenu menu = new PopupMenu(view.activity, v);
                    // The go-to item is added only when the stored bookmark is positive; the set
                    // item is always added.
                    if (bookMark > 0) {
                        menu.getMenu().add(0, 1, 0, R.string.bookmark_goto);
                    }
                    menu.getMenu().add(0, 2, 0, R.string.bookmark_set);
                    // The verse last scrolled to is preferred; when scrollToVerse is not positive,
                    // the page's loaded reference is used instead.
                    VerseLocation here = view.scrollToVerse > 0 ? new VerseLocation(view.scrollToVerse) : view.reference;
                    menu.setOnMenuItemClickListener(new BibleViewMenuListener(view, bookMark, here));
                    menu.show();
                } else if (id == R.id.histBackButton || id == R.id.histForwardButton) {
                    // The entry behind or ahead is reopened in place, so no new entry is pushed.
                    int index = view.historyIndex + (id == R.id.histBackButton ? -1 : 1);
                    // At the oldest or newest entry the new index falls outside the list and the
                    // click does nothing.
                    if (index >= 0 && index < view.history.size()) {
                        view.historyIndex = index;
                        // The saved scroll and the preferences are applied before loadBible(false)
                        // reloads the page for the chosen entry.
                        view.restoreScrollFromHistory();
                        view.loadPreferences();
                        view.loadBible(false);
                    }
                } else if (id == R.id.histTopButton) {
                    view.webView.scrollTo(0, 0);
                } else if (id == R.id.scrollBible) {
                    // Each press flips the flag: the first press sends scrollSpeed (e.g. 3), the
                    // next sends 0 and stops scrolling.
                    this.scrolling = !this.scrolling;
                    view.webView.loadUrl("javascript:BLB.Bible.setBibleScroll(" + (this.scrolling ? view.scrollSpeed : 0) + ")");
                }
                return;
            }
            case 6: {
                CommentaryFragment3 fragment = (CommentaryFragment3) this.owner;
                if (id == R.id.histBackButton) {
                    fragment.webView.goBack();
                    // currentVerse moves one step with the WebView history so updateButtonStates
                    // can enable or disable back and forward.
                    fragment.currentVerse--;
                    fragment.updateButtonStates();
                } else if (id == R.id.histForwardButton) {
                    fragment.webView.goForward();
                    fragment.currentVerse++;
                    fragment.updateButtonStates();
                } else {
                    // Any other id, the top button included, scrolls back to the start.
                    fragment.webView.scrollTo(0, 0);
                }
                return;
            }
            case 7: {
                DailyReadingFragment fragment = (DailyReadingFragment) this.owner;
                if (id == R.id.scrollBible) {
                    this.scrolling = !this.scrolling;
                    fragment.webView.loadUrl("javascript:BLB.Bible.setBibleScroll(" + (this.scrolling ? fragment.scrollSpeed : 0) + ")");
                } else {
                    fragment.webView.scrollTo(0, 0);
                }
                return;
            }
            default: {
                VerseTapViewFragment fragment = (VerseTapViewFragment) this.owner;
                if (id == R.id.histBackButton) {
                    fragment.webView.goBack();
                    // historyIndex follows the WebView's back/forward step so updateNavButtons can
                    // set the buttons' states.
                    fragment.historyIndex--;
                    fragment.updateNavButtons();
                } else if (id == R.id.histForwardButton) {
                    fragment.webView.goForward();
                    fragment.historyIndex++;
                    fragment.updateNavButtons();
                } else {
                    fragment.webView.scrollTo(0, 0);
                }
                return;
            }
        }
    }
}
