package app.listeners;

import androidx.fragment.app.FragmentManager;

import app.binding.AppCacheRefresher;
import app.reader.DailyReadingFragment;
import app.reader.VerseLocation;
import app.reader.VerseRangeListener;
import app.reader.VerseTapMenuFragment;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.ContentProvider;

/**
 * Applies the highlight in argument to a verse range of the verse-tap menu (mode 11): 0 removes the
 * highlight, -100 and -99 are the single and double underline, any other value a highlight
 * category.
 */
public final class RangeAction implements VerseRangeListener {
    public final int mode;
    public final VerseTapMenuFragment owner;
    public int argument;

    public RangeAction(int mode, VerseTapMenuFragment owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onRangeSelected(int startVerse, int endVerse) {
        VerseTapMenuFragment menu = this.owner;
        FragmentManager fm = menu.activity.getSupportFragmentManager();
        BibleView bibleView = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");
        DailyReadingFragment reading = (DailyReadingFragment) fm.findFragmentByTag("DAILY_READING_VIEW");
        // Both ends are inclusive, as in VerseActionListener.
        for (int verse = startVerse; verse <= endVerse; verse++) {
            int verseId = new VerseLocation(menu.verseRef.bookIndex, menu.verseRef.chapterOffset, verse).verse;
            VerseTapMenuFragment.highlightDb.setHighlight(verseId, this.argument);
            // A highlight id of 0 clears the verse's highlight on the page.
            if (bibleView != null) {
                bibleView.addHighlight(verseId, this.argument);
            }
            if (reading != null && reading.webView != null) {
                reading.webView.loadUrl("javascript:BLB.Bible.addHighlight(" + verseId + ", " + this.argument + ")");
            }
        }
        new AppCacheRefresher(menu.activity, menu.context).refresh();
        menu.context.getContentResolver().notifyChange(ContentProvider.getHighlightsUri(), null);
    }
}
