/*
 * Handles the search box's editor action for a BibleView. An Enter key-down is only consumed,
 * while the search action or an Enter key-up reads the trimmed query and acts on it. Before acting
 * it closes the search, hides the keyboard and re-enables the sliding panel. It then rewrites
 * short references against the current book and chapter, and either opens an advanced search
 * fragment or jumps to a verse.
 */
package app.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Locale;

import app.reader.AdvancedKeywords;
import app.reader.AdvancedSearchFragment;
import app.reader.ParsedReference;
import app.parsing.ReferenceParser;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
	/**
	 * The switch has only a default branch, so every value of this field takes the same path.
	 */
	public final int kind;
	public final Object target;

	public SearchEditorListener(final int ki, final Object targ) {
		super();
		this.kind = ki;
		this.target = targ;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		
		// Every kind expects a BibleView target, so a mismatched target throws ClassCastException.
		switch (this.kind) {
			default:
				BibleView that = (BibleView) this.target;
				boolean handled = false;
				// Key-down is consumed without acting, so only the later key-up runs the search.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && ((event.getAction() == KeyEvent.ACTION_DOWN))) {
					handled = true;
				}

				// If triggered by an enter key, this is the second event; do the
				// search
				else if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP))) {
					final CharSequence searchText = v.getText();
					// Whitespace-only text skips the search but is still reported as handled.
					if (TextUtils.getTrimmedLength(searchText) > 0) {
						String searchTerms = searchText.toString().trim();

						// Close the search view to display the content or
						// advanced search view
						that.closeSearch();

						that.activity.hideSoftInputFromWindow(that.slidingPanel);
						((SlidingUpPanelLayout) that.layoutViews.panelLayout).setTouchEnabled(true);
						((SlidingUpPanelLayout) that.layoutViews.panelLayout).removePanelSlideListener(that.panelSlideListener);
						// A bare chapter or chapter:verse refers to the current book
						if (searchTerms.matches("^\\d+$") || searchTerms.matches("^\\d+[:.]\\d+$")) {
							// For example "3:16" becomes the current book name followed by "
							// 3:16".
							searchTerms = that.reference.bookName + " " + searchTerms;
						}

						// Convert shortcuts :1,.1,;1 and -1 to current book
						// and chapter
						if (searchTerms.matches("^[:,.;-]\\d+$")) {
							// For example ":5" becomes the book name, a space, chapterOffset, then
							// ":5".
							searchTerms = that.reference.bookName + " " + that.reference.chapterOffset + ":" + searchTerms.replaceAll("^[:,.;-](\\d+)$", "$1");
						}

						final ParsedReference ref = ReferenceParser.parseReference(searchTerms);
						// Keywords are matched on the lowercased query, so case does not matter.
						if (AdvancedKeywords.keywords.contains(searchTerms.toLowerCase(Locale.US)) || ref.isSearchQuery) {
							final FragmentManager fm = that.activity.getSupportFragmentManager();
							final FragmentTransaction ft = fm.beginTransaction();
							AdvancedSearchFragment asf = new AdvancedSearchFragment();
							Bundle args = new Bundle();
							args.putString("SEARCH_TERMS", searchTerms);
							asf.setArguments(args);
							// Adding the replacement to the back stack lets Back return to the
							// previous main content.
							ft.replace(R.id.blank_maincontent, asf, "ADVANCED_SEARCH_VIEW");
							ft.addToBackStack("ADVANCED_SEARCH_VIEW");
							ft.commit();
						} else if (ref.verseId != 0) {
							// When verseId is 0, the else branch instead opens verse 1 of the
							// current chapter, chapter * 1000 + 1 (chapter 5 gives 5001).
							that.goToVerseId(ref.verseId);
						} else {
							// First verse of the current chapter
							that.goToVerseId(that.reference.chapter * 1000L + 1L);
						}
					}
					handled = true;
				}
				return handled;
		}
	}
}
