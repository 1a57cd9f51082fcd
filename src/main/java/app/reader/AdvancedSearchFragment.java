/*
 * Runs a free-form Bible search screen. onCreate settles the host, content path, session id and
 * Bible version from saved state, fragment arguments or the activity's session. onCreateView
 * builds the version spinner and wires the search, filter and help controls. onViewCreated starts
 * loader 0, whose cursor arrives in onLoadFinished, is narrowed to the selected book filter by
 * buildResultsCursor, and is summarised as HTML in the header. searchRemote fetches JSON results
 * into a cursor of the same three columns, or returns null and leaves a notice in searchMessage
 * that showHeader later clears. Most state is static, so it is shared between instances and
 * survives recreation.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.json.JSONArray;
import org.json.JSONObject;

import com.orhanobut.dialogplus.DialogPlus;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import app.reader.FilterModels.FilterItem;
import androidx.loader.content.Loader;
import app.network.ApiClient;
import app.listeners.ClearButtonWatcher;
import app.listeners.TouchListener;

/**
 * The loader callbacks are raw, so onLoadFinished must cast its result to Cursor.
 */
public class AdvancedSearchFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks {

	/*
	 * 
	 * Advanced Search (Free Form Search)
	 * 
	 */
	public static String apkHostname;
	/**
	 * Appended to apkHostname to form the request URL in searchRemote.
	 */
	public static String content;
	public static String sessionId;
	public static String bibleVersion = "kjv";
	/**
	 * Used as the query only when the fragment arguments carry no SEARCH_TERMS.
	 */
	public static String searchTerms = "Jesus";
	public static String searchQuery = "";
	public static String searchMessage;
	public static boolean hasStrongs;
	/**
	 * Position of the current version in the spinner's filtered list; reset to 0 in onCreateView
	 * when it falls outside that list.
	 */
	public static int selectedVersionIndex = 1;
	/**
	 * Set from the activity in onCreate; searchRemote clears it on a network failure.
	 */
	public static boolean isOnline;

	/**
	 * Restored in onLoadFinished and zeroed when new arguments arrive.
	 */
	public static int listScrollPos = 0;
	public static int listScrollOffset = 0;
	/**
	 * Indexes both AdvancedKeywords.filterBookLists and filterItems; 0 adds no filter wording to
	 * the summary.
	 */
	public static int selectedFilterIndex = 0;
	/**
	 * Unfiltered loader result; buildResultsCursor derives the displayed rows from it.
	 */
	public Cursor resultCursor;
	public DialogPlus activeLoader;
	public SearchResultsAdapter resultsAdapter;
	public LinkedHashMap bibleStore;
	public ListView resultsList;
	public AutoCompleteTextView searchInput;
	public TextView blankView;
	public TextView headerView;
	public BibleReaderActivity activity;
	public AdvancedSearchFragment fragment;
	public Context context;
	public FirebaseAnalytics analytics;
	public boolean pendingUpdate = true;
	public boolean isLoading = false;

	/**
	 * The terms are URL-encoded as UTF-8, so "love one another" is sent as "love+one+another".
	 */
	public static MatrixCursor searchRemote(String searchTerms) throws UnsupportedEncodingException {
		final String terms = URLEncoder.encode(searchTerms, "UTF-8");
		final String[] cursorColumns = { "_id", "bibleID", "Narration" };
		MatrixCursor mc = new MatrixCursor(cursorColumns);

		// When already offline no request is made and the method falls through to the offline
		// notice below.
		if (isOnline) {
			String response = null;
			JSONObject parsedObject = null;
			try {
				response = ApiClient.fetch((apkHostname + content) + "?t=" + bibleVersion + "&SQLTerms=" + terms + "&rt=Search" + "&returnType=json",
					null, sessionId);
			} catch (IOException e) {
				// Flipping the shared flag routes this call to the connection notice, and later
				// calls skip the request until onCreate reads the activity's state again.
				isOnline = false;
			}
			if (isOnline) {
				try {
					JSONArray jArray = new JSONArray(response);
					// Each array element yields one row; its "narration" key feeds the "Narration"
					// column.
					for (int i = 0; i < jArray.length(); i++) {
						parsedObject = jArray.getJSONObject(i);
						int bID = 0;
						String nar = "";
						Iterator<String> iterator = parsedObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							if ("bibleID".equals(key)) {
								// bibleID is parsed in base 10. A missing key leaves 0, and a
								// missing narration leaves "". A parse failure discards all rows
								// and returns null with searchMessage holding the notice.
								bID = Integer.parseInt(parsedObject.getString(key), 10);
							}
							if ("narration".equals(key)) {
								nar = parsedObject.getString(key);
							}
						}
						// _id is the array index, so rows are numbered 0..n-1 in response order.
						mc.addRow(new Object[] { i, bID, nar });
					}
				} catch (Exception e) {
					searchMessage = "Searching the " + "<b>" + bibleVersion.toUpperCase(Locale.US) + "</b>" + " could not be completed. Please try again.";
					mc = null;
				}
			}
		}

		// Reached both when offline from the start and after an IOException above.
		if (!isOnline) {
			searchMessage = "Searching the " + "<b>" + bibleVersion.toUpperCase(Locale.US) + "</b>" + " requires a reliable Internet connection!";
			mc = null;
		}
		return mc;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
		activity = (BibleReaderActivity) getActivity();
		context = activity.getApplicationContext();
		isOnline = activity.isOnline();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		analytics = activity.getAnalytics();

		// Saved state wins, and fragment arguments are read only on a first creation.
		if (savedInstanceState != null) {
			apkHostname = savedInstanceState.getString("apkHostname");
			content = savedInstanceState.getString("content");
			sessionId = savedInstanceState.getString("sID");
			bibleVersion = savedInstanceState.getString("bibleVersion");
		} else {
			if (getArguments() != null) {
				searchTerms = getArguments().getString("SEARCH_TERMS", searchTerms);
				// Without a BIBLE_VERSION argument the BIBLE_VERSION_01 preference is used,
				// lower-cased; a stored "NASB" becomes "nasb" here and "nasb95" below.
				bibleVersion = getArguments().getString("BIBLE_VERSION", preferences.getString("BIBLE_VERSION_01", bibleVersion)).toLowerCase();
				listScrollPos = 0;
				listScrollOffset = 0;
			}
			apkHostname = (String) activity.getSessionValue("apkHostname");
			content = (String) activity.getSessionValue("content");
			sessionId = (String) activity.getSessionValue("sID");
			if (bibleVersion.isEmpty()) {
				bibleVersion = preferences.getString("BIBLE_VERSION_01", bibleVersion).toLowerCase();
			}
		}
		// Runs after both branches, so the rename applies whatever the version's source.
		if ("nasb".equalsIgnoreCase(bibleVersion)) {
			bibleVersion = "nasb95";
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View searchView = inflater.inflate(R.layout.adv_search_main, container, false);

		RelativeLayout blankMain = container.findViewById(R.id.blank_maincontent);

		activity.createActionBar(R.drawable.ic_adv_search_300, R.drawable.ic_home, R.string.adv_search);

		// Listener code 1 is passed with the container's blank_maincontent layout.
		blankMain.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotLayoutListener(this, blankMain, 1));

		headerView = searchView.findViewById(R.id.search_header);
		blankView = searchView.findViewById(R.id.search_blank);

		bibleStore = (LinkedHashMap) activity.getSessionValue("bibleStore");
		if (bibleStore == null) {
			throw new NullPointerException("The key 'bibleStore' does not exist in your activity!");
		}

		// The current version must be a key of bibleStore; otherwise the view cannot be built and
		// an exception with the version name is thrown.
		final BibleVersion bible = (BibleVersion) bibleStore.get(bibleVersion);
		if (bible == null) {
			throw new NullPointerException("Your Bible Version of '" + bibleVersion + "' doesn't exist in the app's bibleStore");
		}
		hasStrongs = bible.isSelected();

		final ImageView helpBtn = searchView.findViewById(R.id.adv_help);
		final ImageView filterBtn = searchView.findViewById(R.id.adv_filter);
		final ImageView cancelBtn = searchView.findViewById(R.id.adv_cancel);
 
		final BibleDatabase db = BibleDatabase.getInstance(context, "bibleText");
		db.ensureOpen();
		Cursor cursor = db.getVersions();
		ArrayList available = new ArrayList();
		// Collects the versionShort value of every version in the local database.
		if (cursor.moveToFirst()) {
			do {
				available.add(cursor.getString(cursor.getColumnIndexOrThrow("versionShort")));
			} while (cursor.moveToNext());
		}
		cursor.close();

		final ArrayList versionList = new ArrayList();
		final int len = available.size();
		for (int i = 0; i < len; i++) {
			String version = (String) available.get(i);
			// This local shadows the static bibleVersion, which is why the next check qualifies it
			// with the class name.
			BibleVersion bibleVersion = (BibleVersion) bibleStore.get(version.toLowerCase(Locale.US));
			// Only versions present in bibleStore and selected or default are offered. The label
			// is upper-cased, "_" becomes " / ", and selected versions gain "*", so a selected
			// "kjv" shows as "KJV*".
			if ((bibleVersion != null) && (bibleVersion.isSelected() || bibleVersion.isDefault())) {
				if (AdvancedSearchFragment.bibleVersion.equals(version.toLowerCase(Locale.US))) {
					// Read before the add, so the list size equals the new item's position.
					selectedVersionIndex = versionList.size();
				}
				versionList.add(new StringBuilder(version.toUpperCase(Locale.US).replace("_", " / ")).append(bibleVersion.isSelected() ? "*" : "").toString());
			}
		}
		// When the stored index points past the list, the first entry is chosen and the old terms
		// are dropped.
		if (selectedVersionIndex >= versionList.size()) {
			selectedVersionIndex = 0;
			searchTerms = "";
			searchQuery = "";
		}

		final Spinner advVersion = searchView.findViewById(R.id.adv_t);

		searchInput = searchView.findViewById(R.id.adv_search);

		final ArrayAdapter<String> versionSpinner = new ArrayAdapter<String>(context, R.layout.adv_search_spinner, versionList);

		searchInput.setText(searchTerms);
		// The initial tint reflects the prefilled terms: grey when empty, white otherwise.
		if (searchTerms.isEmpty()) {
			cancelBtn.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		} else {
			cancelBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		}
		blankView.setText(Html.fromHtml(activity.getResources().getString(R.string.empty_search_helps), Html.FROM_HTML_MODE_LEGACY));
		blankView.setMovementMethod(new ScrollingMovementMethod());
		advVersion.setAdapter(versionSpinner);
		advVersion.setSelection(selectedVersionIndex);
		advVersion.setOnTouchListener(new TouchListener(1, this));

		advVersion.setOnItemSelectedListener(new ItemSelectListener(this, versionList));
	 

	 	// Codes 0, 1 and 2 select the cancel, filter and help actions of the shared listener.
	 	cancelBtn.setOnClickListener(new SearchDialogClickListener(this, 0));

		searchInput.addTextChangedListener(new ClearButtonWatcher(cancelBtn, 1));

		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

		filterBtn.setOnClickListener(new SearchDialogClickListener(this, 1));

		helpBtn.setOnClickListener(new SearchDialogClickListener(this, 2));
 
		return searchView;
	}
 
	@Override
	public final void onPause() {
		// Closes any open loader dialog so it does not outlive the paused screen.
		if (activeLoader != null) {
			activeLoader.dismiss();
		}
		((SlidingMenu) activity.slidingMenu).setOnClosedListener(null);
		activity.hideSoftInputFromWindow(searchInput);
		super.onPause();
	}
 
	@Override
	public final void onResume() {
		super.onResume();
		Bundle params = new Bundle();
		params.putString("screen_name", "ADVANCED_SEARCH_VIEW");
		params.putString("screen_class", "ADVANCED_SEARCH_VIEW");
		analytics.logEvent("SCREEN_VIEW", params);
		analytics.logEvent("ADVANCED_SEARCH_VIEW", params);
 	}
 
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onCreate; the session id is stored under "sID".
		outState.putString("apkHostname", apkHostname);
		outState.putString("content", content);
		outState.putString("sID", sessionId);
		outState.putString("bibleVersion", bibleVersion);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The list and empty view are found through the activity, not the inflated view.
		resultsList = activity.findViewById(R.id.adv_search_list);
		resultsAdapter = new SearchResultsAdapter(fragment, activity);
		resultsList.setAdapter(resultsAdapter);
		resultsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		resultsList.setClickable(true);
		resultsList.setEmptyView(activity.findViewById(R.id.search_blank));
		resultsList.setOnItemClickListener(new ListItemClickHandler(5, this));

		// The load starts only while the adapter has no data; forceLoad asks the loader to run at
		// once.
		if (!resultsAdapter.loaded) {
			LoaderManager.getInstance(this).initLoader(0, null, fragment).forceLoad();
		}
	}
 
	/**
	 * Builds a fresh cursor on each call. Rows whose book index is absent from the selected filter
	 * list are dropped; kept rows all get _id 0 and carry the VerseLocation's verse value as
	 * bibleID. A null or empty resultCursor yields an empty cursor.
	 */
	public final MatrixCursor buildResultsCursor() {
		final String[] cursorColumns = { "_id", "bibleID", "Narration" };
		MatrixCursor matrixCursor = new MatrixCursor(cursorColumns);
		ArrayList filterBooks = (ArrayList) AdvancedKeywords.filterBookLists.get(selectedFilterIndex);
		if (resultCursor != null && resultCursor.moveToFirst()) {
			do {
				VerseLocation verse = new VerseLocation(resultCursor.getInt(resultCursor.getColumnIndexOrThrow("bibleID")));
				// keep only verses from books in the selected filter
				if (filterBooks.contains(verse.bookIndex)) {
					matrixCursor.addRow(new Object[] { 0, verse.verse, resultCursor.getString(resultCursor.getColumnIndexOrThrow("Narration")) });
				}
			} while (resultCursor.moveToNext());
		}
		return matrixCursor;
	}

	public final void showHeader(String message) {
		Object lock = BibleReaderActivity.lock;
		// Each URLSpan is swapped for a LinkSpan over the same range and flags, so link taps go
		// through this fragment; LinkMovementMethod makes them respond.
		Spanned spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
		SpannableStringBuilder buffer = new SpannableStringBuilder(spanned);
		URLSpan[] spans = buffer.getSpans(0, spanned.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = buffer.getSpanStart(span);
			int end = buffer.getSpanEnd(span);
			int flags = buffer.getSpanFlags(span);
			buffer.setSpan(new LinkSpan(this, span, 1), start, end, flags);
			buffer.removeSpan(span);
		}
		headerView.setText(buffer);
		headerView.setMovementMethod(LinkMovementMethod.getInstance());
		// Clearing it shows a stored notice only once.
		searchMessage = null;
	}

	@Override 
	public final Loader onCreateLoader(int id, Bundle args) { 
		// Every loader id gets a new SearchLoader bound to the application context.
		return new SearchLoader(context);
	}

	/**
	 * Does nothing while searchTerms is empty. With a filter at index 2 titled "Gospels",
	 * filterSummary is " in 'Gospels'".
	 */
	public final void updateSearchSummary() {
		String bibleSummary = bibleVersion.toUpperCase(Locale.US);
		String summary = "";
		int filterLen = selectedFilterIndex;
		String filterSummary = filterLen > 0 ? " in '" + ((FilterItem) AdvancedKeywords.filterItems.get(selectedFilterIndex)).title + "'" : "";
		// A Strong's-style token such as "H430" sets usesStrong only, so the Hebrew concordance is
		// named; "g25" sets both flags and names the Greek one.
		boolean usesStrong = Pattern.compile("[GHgh]\\d+").matcher(searchQuery).find();
		boolean usesGreek = Pattern.compile("[Gg]\\d+").matcher(searchQuery).find();
		if (!searchTerms.isEmpty()) {
			String lowerCaseSearchTerm = searchTerms.toLowerCase(Locale.US);
			blankView.setVisibility(View.GONE);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				// The count comes from the adapter, so it reflects the book filter, not the raw
				// result size.
				int numResultsInFilter = resultsAdapter.getCount();
				summary = "<b><em>" + searchQuery + "</em></b><br>" + "occurs in " + numResultsInFilter + " verse" 
						+ (numResultsInFilter != 1 ? "s" : "") 
						+ filterSummary + " in the " 
						+ bibleSummary.replace("_", " / ") 
						+ (usesStrong ? " using the " + (AdvancedKeywords.kjvConcordanceVersions.contains(AdvancedSearchFragment.bibleVersion.toUpperCase(Locale.US)) ? "KJV" : "NASB95") + (!usesGreek ? " Hebrew concordance" : " Greek concordance") : "");
				showHeader(summary);
			} else if (summary.isEmpty()) {
				// A pending notice from searchRemote replaces the "does not occur" text and is
				// shown by the final showHeader call.
				if (searchMessage != null) {
					summary = searchMessage;
				} else {
					summary = "<b><em>" + searchQuery + "</em></b><br>" + "does not occur " + filterSummary + "in the " + bibleSummary.replace("_", " / ") + (usesStrong ? " using the " + (AdvancedKeywords.kjvConcordanceVersions.contains(AdvancedSearchFragment.bibleVersion.toUpperCase(Locale.US)) ? "KJV" : "NASB95") + " Greek/Hebrew concordance" : "");
					showHeader(summary);
				}
			}

			// When the whole term names a book, a link to the location built by setBookVerse(1,
			// bookIndex, 1) is appended to the summary.
			if (AdvancedKeywords.bookTerms.contains(lowerCaseSearchTerm)) {
				HashMap bookShortNameMap = AdvancedKeywords.bookShortNames;
				String bookIndex = (String) bookShortNameMap.get(lowerCaseSearchTerm);
				VerseLocation verse = new VerseLocation();
				verse.setBookVerse(1, bookIndex, 1);
				summary = summary + "<br />" + "<b><em>" + searchQuery + "</em></b> also matches the book <a href=\"" + "blb:/bibleid/?" + verse.verse + "\">" + AdvancedKeywords.bookTitles.get(bookShortNameMap.get(lowerCaseSearchTerm)) + "</a>.  Tap to go to the Bible.";
			}
			showHeader(summary);
		}
	}

	@Override 
	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader's data becomes unavailable.
		resultsAdapter.swapCursor(null);
	}

	@Override 
	public final void onLoadFinished(Loader loader, Object result) {
		resultCursor = (Cursor) result;
		// The adapter must hold the filtered rows before updateSearchSummary reads its count.
		resultsAdapter.swapCursor(buildResultsCursor());
		// Restores the scroll position kept in the static fields after the new rows are bound.
		resultsList.setSelectionFromTop(listScrollPos, listScrollOffset);
		pendingUpdate = true;
		updateSearchSummary();
	}

}
