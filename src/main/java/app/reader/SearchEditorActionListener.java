/*
 * Handles the editor action on the advanced search field. A submitted, non-blank query either
 * jumps the Bible view to a parsed passage reference or restarts search loader 0; either way it
 * then resets the scroll state, hides the keyboard and logs analytics. A submission only goes
 * through when no loader is running and the fragment's pendingUpdate flag is set, and this
 * listener clears that flag.
 */
package app.reader;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Locale;

import app.parsing.ReferenceParser;
import androidx.loader.app.LoaderManager;
import org.zendalin.blb.BibleView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	public final AdvancedSearchFragment searchFragment;

	public SearchEditorActionListener(AdvancedSearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key-down is consumed without action, so only its key-up or the
		// keyboard's search action submits, and the query is not sent twice.
		if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
			// The keyboard's search action comes with no key event.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				CharSequence query = v.getText();
				// Blank or all-space input is consumed and ignored.
				if (TextUtils.getTrimmedLength(query) > 0) {
					AdvancedSearchFragment search = this.searchFragment;
					// A loader with active observers that has not yet delivered data means a search is still running
					boolean searchRunning = LoaderManager.getInstance(search).hasRunningLoaders();

					if (!searchRunning && search.pendingUpdate) {
						String trimmed = AdvancedSearchFragment.searchTerms = query.toString().trim();
						search.pendingUpdate = false;
						ParsedReference reference = ReferenceParser.parseReference(trimmed);
						// Treated as a reference only when the lower-cased text is not an advanced
						// keyword and the parser did not flag it as a search query.
						if (!AdvancedKeywords.keywords.contains(AdvancedSearchFragment.searchTerms.toLowerCase(Locale.US)) && !reference.isSearchQuery) {
							// The query is a passage reference: jump to it instead of searching
							FragmentManager fm = search.activity.getSupportFragmentManager();
							BibleView bibleView = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");
							HashMap bookIndex = AdvancedKeywords.bookIndexes;
							Integer index;
							int bookNumber;
							// Unknown book ids fall back to book number 1.
							if (bookIndex.containsKey(reference.bookId) && (index = (Integer) bookIndex.get(reference.bookId)) != null) {
								bookNumber = index;
							} else {
								bookNumber = 1;
							}
							String bookName = reference.bookId;
							int bookLength = AdvancedKeywords.chapterVerseCounts[bookNumber].length;
							VerseLocation location = new VerseLocation();
							location.setBookVerse(reference.startChapter, bookName, 1);
							if (bibleView != null) {
								int verseId = reference.verseId;
								if (verseId != 0) {
									bibleView.goToVerseId(verseId);
								} else {
									// Without a parsed verse id it goes to verse 1 of the chapter:
									// a location chapter of 12 gives 12 × 1000 + 1 = 12001.
									bibleView.goToVerseId(location.chapter * 1000L + 1L);
								}
							}
							search.searchInput.setText("");
							AdvancedSearchFragment.searchTerms = "";
							search.blankView.setVisibility(View.VISIBLE);
							fm.popBackStack();
						} else {
							AdvancedSearchFragment owner = search.fragment;
							// restartLoader drops any earlier results, and forceLoad starts the
							// query with the fragment as callbacks.
							LoaderManager.getInstance(search).restartLoader(0, null, owner).forceLoad();
						}

						AdvancedSearchFragment.listScrollPos = 0;
						AdvancedSearchFragment.listScrollOffset = 0;
						search.activity.hideSoftInputFromWindow(search.searchInput);
						Bundle params = new Bundle();
						params.putString("screen_name", "ADVANCED_SEARCH_VIEW");
						params.putString("screen_class", "ADVANCED_SEARCH_VIEW");
						search.analytics.logEvent("SCREEN_VIEW", params);
						search.analytics.logEvent("ADVANCED_SEARCH_VIEW", params);
						return true;
					}

					// Reached when a search is running or pendingUpdate is false; the action is
					// still consumed.
					search.activity.showMessage("Please wait until the current search completes.");
					return true;
				}

				return true;
			}

			return false;
		} else {
			return true;
		}
	}
}
