/*
 * Drives the removal of one highlight from a dialog button. A listener with any non-zero mode
 * closes the current dialog and shows a confirmation. Its Remove button carries a new listener in
 * mode 0 for the same highlightId. Mode 0 deletes the highlight from the database, the Bible view
 * and the daily reading page, refreshes the app cache, and swaps in a fresh verse tap menu. The
 * which argument is never read, so only mode decides what happens.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import app.binding.AppCacheRefresher;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class HighlightRemoveListener implements DialogInterface.OnClickListener {
    public final VerseTapMenuFragment fragment;
    /**
     * This one id is used for the database row, the Bible view and the JavaScript call alike.
     */
    public final long highlightId;
    public final int mode;

    public HighlightRemoveListener(VerseTapMenuFragment fragment, long highlightId, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.highlightId = highlightId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        long highlightId = this.highlightId;
        VerseTapMenuFragment fragment = this.fragment;
        // Mode 0 removes the highlight; any other mode asks for confirmation first.
        switch (mode) {
            case 0:
                androidx.fragment.app.FragmentManager fragmentManager = fragment.activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                // findFragmentByTag returns null when no fragment with that tag is attached, which
                // is why both lookups are null-checked below.
                BibleView bibleView = (BibleView) fragmentManager.findFragmentByTag("BIBLE_VIEW");
                DailyReadingFragment dailyReadingFragment = (DailyReadingFragment) fragmentManager.findFragmentByTag("DAILY_READING_VIEW");
                Bundle bundle = new Bundle();
                androidx.fragment.app.Fragment verseTapMenuFragment = new VerseTapMenuFragment();
                // The new menu starts with TOGGLE off. Its Bible fields are read from static
                // members of VerseTapMenuFragment, so they match the menu being replaced.
                bundle.putBoolean("TOGGLE", false);
                bundle.putInt("BIBLE_ID", VerseTapMenuFragment.bibleId);
                bundle.putStringArray("BIBLE_TEXT", VerseTapMenuFragment.bibleText);
                bundle.putString("BIBLE_VERSION", VerseTapMenuFragment.bibleVersion);
                verseTapMenuFragment.setArguments(bundle);
                VerseTapMenuFragment.highlightDb.deleteHighlight(highlightId);
                if (bibleView != null) {
                    bibleView.removeHighlight(highlightId);
                }
                if (dailyReadingFragment != null) {
                    WebView webView = dailyReadingFragment.webView;
                    if (webView != null) {
                        // The id is joined into the script text, e.g. highlightId 42 gives
                        // "javascript:BLB.Bible.removeHighlight(42)".
                        webView.loadUrl("javascript:BLB.Bible.removeHighlight(" + highlightId + ")");
                    }
                }
                new AppCacheRefresher(fragment.activity, fragment.context).refresh();
                // Replacing within blank_menu_two under the "VERSE_TAP_MENU" tag takes the old
                // menu out, so only one is attached.
                transaction.replace(R.id.blank_menu_two, verseTapMenuFragment, "VERSE_TAP_MENU");
                transaction.commit();
                return;
            default:
                String[] bibleText = VerseTapMenuFragment.bibleText;
                // The current dialog is closed first, because fragment.dialog is overwritten just
                // below.
                fragment.dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle("Remove Highlight?");
                builder.setMessage("You are about to remove this highlight and any verses associated with it.");
                // The confirmation re-enters this class in mode 0, so removal happens only after
                // Remove is pressed.
                builder.setPositiveButton("Remove", new HighlightRemoveListener(fragment, highlightId, 0));
                builder.setNegativeButton("Cancel", new DialogClickListener(1));
                fragment.dialog = builder.create();
                fragment.dialog.show();
                return;
        }
    }
}
