package app.reader;

import android.os.Bundle;

import androidx.fragment.app.a_2;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.s0_2;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * Kind 0 opens the verse tap menu for a BibleView; any other kind forwards to the
 * DailyReadingFragment bridge. owner must be the subclass its kind expects.
 */
public final class VerseTapMenuRunnable implements Runnable {
    public final int kind;
    public final JsBibleBridge owner;
    public final int bibleId;
    public final int verseIndex;

    public VerseTapMenuRunnable(JsBibleBridge owner, int bibleId, int verseIndex, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bibleId = bibleId;
        this.verseIndex = verseIndex;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final BibleView.BibleJsInterface iface = (BibleView.BibleJsInterface) owner;
                final BibleView view = iface.bibleView;
                String version = view.bibleVersion1;
                view.reference = new VerseLocation(bibleId);
                s0_2 fm = view.activity.o();

                VerseTapMenuFragment menuFragment = (VerseTapMenuFragment) fm.D("VERSE_TAP_MENU");
                // verseIndex counts panes from 1: 2 picks the second version, and verseTexts is
                // read at verseIndex - 1, so panes 1 and 2 use rows 0 and 1.
                if (verseIndex == 2) {
                    version = view.bibleVersion2;
                }
                // The first tap adds the menu under the VERSE_TAP_MENU tag; later taps reuse the
                // found fragment and update its static fields, so only one menu exists.
                if (menuFragment == null) {
                    a_2 tr = new a_2(fm);
                    b0_2 menu = new VerseTapMenuFragment();
                    Bundle args = new Bundle();
                    args.putInt("BIBLE_ID", bibleId);
                    args.putStringArray("BIBLE_TEXT", view.pageLoader.verseTexts[verseIndex - 1]);
                    args.putString("BIBLE_VERSION", version);
                    menu.U(args);
                    tr.k(R.id.blank_menu_two, menu, "VERSE_TAP_MENU");
                    tr.f();
                } else {
                    menuFragment.changeBible(bibleId);
                    VerseTapMenuFragment.bibleText = view.pageLoader.verseTexts[verseIndex - 1];
                    VerseTapMenuFragment.bibleVersion = version;
                }
                ((SlidingMenu) view.activity.menuBinding.slidingMenu).s.h(2, 0, true, false);
                return;
            default:
                DailyReadingFragment.BibleJsBridge.invokeVerseTap((DailyReadingFragment.BibleJsBridge) owner, bibleId, verseIndex);
                return;
        }
    }
}
