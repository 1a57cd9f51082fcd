/*
 * Runnable that handles a verse tap reported by a JsBibleBridge. Kind 0 treats the owner as a
 * BibleView's interface: it records the tapped verse as the view's reference, opens or updates the
 * verse-tap menu with that verse's text and version, and slides the secondary menu open. Any other
 * kind passes the bible ID and index to the DailyReadingFragment bridge's verseTap.
 */
package app.reader;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class VerseTapMenuRunnable implements Runnable {
    public final int kind;
    public final JsBibleBridge owner;
    public final int bibleId;
    /**
     * For kind 0 this selects row verseIndex-1 of the page loader's texts, and the value 2 also
     * switches to the second Bible version. A value below 1 or past the array's end throws.
     */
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
                FragmentManager fm = view.activity.getSupportFragmentManager();

                // An existing menu is reused: changeBible updates it, and its text and version are
                // set through static fields. Otherwise a new one is created with the same data as
                // arguments and placed in the second menu container under the "VERSE_TAP_MENU"
                // tag, so the next tap finds it.
                VerseTapMenuFragment menuFragment = (VerseTapMenuFragment) fm.findFragmentByTag("VERSE_TAP_MENU");
                if (verseIndex == 2) {
                    version = view.bibleVersion2;
                }
                if (menuFragment == null) {
                    FragmentTransaction tr = fm.beginTransaction();
                    Fragment menu = new VerseTapMenuFragment();
                    Bundle args = new Bundle();
                    args.putInt("BIBLE_ID", bibleId);
                    args.putStringArray("BIBLE_TEXT", view.pageLoader.texts[verseIndex - 1]);
                    args.putString("BIBLE_VERSION", version);
                    menu.setArguments(args);
                    tr.replace(R.id.blank_menu_two, menu, "VERSE_TAP_MENU");
                    tr.commit();
                } else {
                    menuFragment.changeBible(bibleId);
                    VerseTapMenuFragment.bibleText = view.pageLoader.texts[verseIndex - 1];
                    VerseTapMenuFragment.bibleVersion = version;
                }
                ((SlidingMenu) view.activity.slidingMenu).showSecondaryMenu(true);
                return;
            default:
                ((DailyReadingFragment.BibleJsBridge) owner).verseTap(bibleId, verseIndex);
                return;
        }
    }
}
