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

import app.collection.KeyedArray;
import app.loading.LoaderEntry;
import app.loading.LoaderRegistry;
import app.parsing.ReferenceParser;
import app.support.LoaderManagerProvider;
import org.zendalin.blb.BibleView;

/**
 * Handles the search box's editor action. It runs a search, or jumps straight to a passage when
 * the text parses as a reference rather than as search words.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	public final AdvancedSearchFragment searchFragment;

	public SearchEditorActionListener(AdvancedSearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The Enter key-down is consumed without acting, so one key press submits only once, on
		// key-up or through the search IME action.
		if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
			// A null event is never handled here, even with IME_ACTION_SEARCH, so the call returns
			// false.
			if (event != null && (actionId == EditorInfo.IME_ACTION_SEARCH || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP))) {
				CharSequence query = v.getText();
				// Blank or whitespace-only text is consumed without doing anything.
				if (TextUtils.getTrimmedLength(query) > 0) {
					AdvancedSearchFragment search = this.searchFragment;
					KeyedArray loaders = ((LoaderRegistry) LoaderManagerProvider.get(search).registry).loaders;
					// A loader with active observers that has not yet delivered data means a search is still running
					boolean searchRunning = false;
					for (int i = 0, size = loaders.size; i < size; ++i) {
						LoaderEntry loader = (LoaderEntry) loaders.values[i];
						if (loader.activeCount > 0) {
							com.google.android.gms.internal.measurement.o4_2 observer = loader.observer;
							if (observer != null && !observer.u) {
								searchRunning = true;
								break;
							}
						}
					}

					// pendingUpdate is cleared at once, so a repeated submission falls through to
					// the wait message until something sets it again.
					if (!searchRunning && search.pendingUpdate) {
						String trimmed = AdvancedSearchFragment.currentQuery = query.toString().trim();
						search.pendingUpdate = false;
						ParsedReference reference = ReferenceParser.parse(trimmed);
						// Lowercasing with Locale.US keeps the match against searchWords
						// independent of the device locale.
						if (!BibleData.searchWords.contains(AdvancedSearchFragment.currentQuery.toLowerCase(Locale.US)) && !reference.isText) {
							// The query is a passage reference: jump to it instead of searching
							FragmentManager fm = search.activity.o();
							BibleView bibleView = (BibleView) fm.D("BIBLE_VIEW");
							HashMap bookIndex = BibleData.bookIndex;
							Integer index;
							int bookNumber;
							// A book name missing from bookIndex falls back to book number 1.
							if (bookIndex.containsKey(reference.bookName) && (index = (Integer) bookIndex.get(reference.bookName)) != null) {
								bookNumber = index;
							} else {
								bookNumber = 1;
							}
							String bookName = reference.bookName;
							int bookLength = BibleData.bookChapters[bookNumber].length;
							VerseLocation location = new VerseLocation();
							location.setLocation(bookLength, bookName, 1);
							if (bibleView != null) {
								int verseId = reference.verseId;
								// A verseId of 0 means no verse was parsed, so the view goes to
								// verse 1 of the chapter. For example, chapterId 5 gives 5001. The
								// long arithmetic keeps the product from overflowing int.
								if (verseId != 0) {
									bibleView.goToVerseId(verseId);
								} else {
									bibleView.goToVerseId(location.chapterId * 1000L + 1L);
								}
							}
							// Navigating replaces the search, so the box is emptied and the hint
							// shown again.
							search.searchInput.setText("");
							AdvancedSearchFragment.currentQuery = "";
							search.hintView.setVisibility(View.VISIBLE);
							fm.S();
						} else {
							LoaderManagerProvider loaderManager = LoaderManagerProvider.get(search);
							AdvancedSearchFragment owner = search.fragment;
							LoaderRegistry loaderState = (LoaderRegistry) loaderManager.registry;
							// A restart is refused while a loader is being created or off the main
							// thread.
							if (loaderState.creating) {
								throw new IllegalStateException("Called while creating a loader");
							} else {
								if (Looper.getMainLooper() != Looper.myLooper()) {
									throw new IllegalStateException("restartLoader must be called on the main thread");
								} else {
									// The previous search loader (id 0) is destroyed before the
									// new one is installed. It is null before the first search.
									LoaderEntry loader2 = (LoaderEntry) loaderState.loaders.get(0);
									loaderManager.installLoader(owner, loader2 != null ? loader2.destroy(false) : null);
								}
							}
						}

						// New results start from the top of the list.
						AdvancedSearchFragment.listScrollPos = 0;
						AdvancedSearchFragment.listScrollOffset = 0;
						search.activity.hideSoftInputFromWindow(search.searchInput);
						Bundle params = new Bundle();
						params.putString("screen_name", "ADVANCED_SEARCH_VIEW");
						params.putString("screen_class", "ADVANCED_SEARCH_VIEW");
						search.analytics.a("SCREEN_VIEW", params);
						search.analytics.a("ADVANCED_SEARCH_VIEW", params);
						return true;
					}

					// Reached when a search is still running or pendingUpdate is false.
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
