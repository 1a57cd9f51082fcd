/*
 * Exposes methods to JavaScript in a WebView popup so page scripts can fetch scripture text, read
 * the stored app version, navigate, start a search, copy or append passages to the clipboard, and
 * close the popup. WebView calls these methods on a background thread, so the methods that touch
 * fragments, the dialog or the clipboard post their work with runOnUiThread; the two scripture
 * getters log analytics and return text directly. The copy and append paths share the static list
 * BibleReaderActivity.copiedTexts: copying resets it to one passage, while appending grows it and
 * republishes every entry as a multi-item clip. setDialogPlus must be called before
 * goToPassageInApp, which dismisses the stored dialog.
 */
package app.reader;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.util.BundleFactory;
import com.orhanobut.dialogplus.DialogPlus;
import app.action.LxxDiffsRunnable;
import app.util.PassageFormatter;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.json.JSONObject;

public class JsBibleBridge {
	public DialogPlus dialog;
	public BibleReaderActivity activity;
	public VerseLocation reference;
	public String version;
	public FirebaseAnalytics analytics;

	/**
	 * Leaves every field null; the clipboard and navigation methods need the activity, version and
	 * reference set by the three-argument constructor.
	 */
	public JsBibleBridge() {
	}

	public JsBibleBridge(BibleReaderActivity activity, String version, VerseLocation reference) {
		this.activity = activity;
		this.version = version;
		this.reference = reference;
		this.analytics = activity.getAnalytics();
	}

	/**
	 * Static entry points that let other classes reach the private append, search, dismiss and
	 * copy methods.
	 */
	public static void runAppendPassage(JsBibleBridge bridge, String volume, String parsedVerses) {
		bridge.appendPassage(volume, parsedVerses);
	}

	public static void runPerformSearch(JsBibleBridge bridge, String searchTerms, String bibleVersion) {
		bridge.performSearch(searchTerms, bibleVersion);
	}

	public static void runDismiss(JsBibleBridge bridge) {
		bridge.dismiss();
	}

	public static void runCopyPassage(JsBibleBridge bridge, String volume, String parsedVerses) {
		bridge.copyPassage(volume, parsedVerses);
	}

	@JavascriptInterface
	public String getPopupScriptureVerse(String msgFmt, int bookId, int chapterNum, int verseNum) {
		// Both scripture getters log a SCREEN_VIEW event and a BIBLE_VIEW_MODAL event (the latter
		// with the upper-cased version) before fetching; they differ only in the scope string
		// passed to getScripture.
		Bundle params = BundleFactory.of("screen_name", "BIBLE_VIEW_MODAL", "screen_class", "BIBLE_VIEW_MODAL");
		FirebaseAnalytics analytics = this.analytics;
		analytics.logEvent("SCREEN_VIEW", params);
		params = new Bundle();
		params.putString("BIBLE_VERSION_01", msgFmt.toUpperCase());
		analytics.logEvent("BIBLE_VIEW_MODAL", params);
		return this.activity.getScripture(bookId, chapterNum, verseNum, msgFmt, "verse");
	}

	@JavascriptInterface
	public String getPopupScriptureChapter(String msgFmt, int bookId, int chapterNum, int verseNum) {
		Bundle params = BundleFactory.of("screen_name", "BIBLE_VIEW_MODAL", "screen_class", "BIBLE_VIEW_MODAL");
		FirebaseAnalytics analytics = this.analytics;
		analytics.logEvent("SCREEN_VIEW", params);
		params = new Bundle();
		params.putString("BIBLE_VERSION_01", msgFmt.toUpperCase());
		analytics.logEvent("BIBLE_VIEW_MODAL", params);
		return this.activity.getScripture(bookId, chapterNum, verseNum, msgFmt, "chapter");
	}

	@JavascriptInterface
	public long getVersion() {
		// Returns 0 when no BLB_VERSION value has been stored.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		long storedVersion;
		try {
			storedVersion = preferences.getLong("BLB_VERSION", 0L);
		} catch (ClassCastException e) {
			// Older installs stored the value as an int
			storedVersion = preferences.getInt("BLB_VERSION", 0);
		}
		return storedVersion;
	}

	@JavascriptInterface
	public void goToPassageInApp(long verseId) {
		Runnable action = () -> {
			FragmentManager fm = JsBibleBridge.this.activity.getSupportFragmentManager();
			int backStackCount = fm.getBackStackEntryCount();

			BibleView view = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");
			if (view != null) {
				view.goToVerseId(verseId);
			}

			int i = backStackCount;

			// Pops once for each back stack entry counted before the loop, clearing the stack back
			// to the root screen.
			while(i-- > 0) {
				fm.popBackStack();
			}

			dialog.dismiss();
		};
		this.activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public void performAdvancedSearch(String searchTerms, String bibleVersion) {
		// The numeric mode selects the action StringActionRunnable runs on the UI thread: this
		// method passes 1, appendPassageToClipboard passes 2 and copyPassageToClipboard passes 0.
		StringActionRunnable action = new StringActionRunnable(this, searchTerms, bibleVersion, 1);
		activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public void appendPassageToClipboard(String volume, String parsedVerses) {
		StringActionRunnable action = new StringActionRunnable(this, volume, parsedVerses, 2);
		this.activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public void copyPassageToClipboard(String volume, String parsedVerses) {
		StringActionRunnable action = new StringActionRunnable(this, volume, parsedVerses, 0);
		this.activity.runOnUiThread(action);
	}

	@JavascriptInterface
	public void dismissDialog() {
		Runnable action = new LxxDiffsRunnable(9, this);
		this.activity.runOnUiThread(action);
	}

	private void performSearch(String searchTerms, String bibleVersion) {
		FragmentManager fm = this.activity.getSupportFragmentManager();
		int backStackCount = fm.getBackStackEntryCount();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new AdvancedSearchFragment();
		Bundle args = new Bundle();
		int i = backStackCount;

		// The pops are enqueued before commit, so they run first and the search screen ends up as
		// the only back stack entry.
		while(i-- > 0) {
			fm.popBackStack();
		}

		args.putString("SEARCH_TERMS", searchTerms);
		args.putString("BIBLE_VERSION", bibleVersion);
		fragment.setArguments(args);
		ft.replace(R.id.blank_maincontent, fragment, "ADVANCED_SEARCH_VIEW");
		ft.addToBackStack("ADVANCED_SEARCH_VIEW");
		ft.commit();
	}

	private void dismiss() {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}

	private void appendPassage(String volume, String parsedVerses) {
		String version = this.version.toUpperCase();
		// When the version contains an underscore, the segment at reference.testament - 1 is used,
		// so "ABC_DEF" with testament 2 gives "DEF".
		if (version.contains("_")) {
			version = version.split("_")[this.reference.testament - 1];
		}

		ArrayList<CharSequence> clipboardData = BibleReaderActivity.copiedTexts;
		BibleReaderActivity activity = this.activity;
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			ClipData pasteData = cm.getPrimaryClip();
			ArrayList<Pair<Integer, String>> vl = new ArrayList<>();

			JSONObject jsonObject;
			try {
				// Keys are parsed as integers, so {"16":"..."} becomes Pair(16, formatted text).
				// Malformed JSON or a non-numeric key is swallowed, leaving only the verses added
				// before the failure.
				jsonObject = new JSONObject(parsedVerses);

				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = (String) jsonObject.get(key);
					vl.add(new Pair<>(Integer.valueOf(key), BibleReaderActivity.formatVerse(version, value)));
				}
			} catch (Exception ignored) {
			}

			// Keep whatever was on the clipboard before the first appended passage
			if (pasteData != null && clipboardData.isEmpty() && pasteData.getItemCount() > 0) {
				// Only the first clip item is read; coerceToText turns a non-text item into text.
				CharSequence oldText = pasteData.getItemAt(0).coerceToText(activity.context);
				if (oldText != null) {
					clipboardData.add(oldText.toString());
				}
			}

			// The new passage goes after all earlier ones, so the clip rebuilt below holds every
			// appended passage in order, each as its own item labelled with volume.
			clipboardData.add(PassageFormatter.format(vl, version.toUpperCase(Locale.US), PassageFormatter.buildSuffix(activity.context)));
			ClipData clipData = null;
			Iterator<CharSequence> iterator = clipboardData.iterator();

			while(iterator.hasNext()) {
				CharSequence newText = iterator.next();
				if (clipData == null) {
					clipData = new ClipData(new ClipDescription(volume, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), new ClipData.Item(newText));
				} else {
					clipData.addItem(new ClipData.Item(newText));
				}
			}

			if (clipData != null) {
				cm.setPrimaryClip(clipData);
			}
		}
	}

	private void copyPassage(String volume, String parsedVerses) {
		String version = this.version.toUpperCase();
		if (version.contains("_")) {
			version = version.split("_")[this.reference.testament - 1];
		}

		ArrayList<CharSequence> clipboardData = BibleReaderActivity.copiedTexts;
		BibleReaderActivity activity = this.activity;
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			// Clearing first means a later append finds the list non-empty and adds after this
			// passage instead of re-reading the system clipboard.
			clipboardData.clear();
			ArrayList<Pair<Integer, String>> vl = new ArrayList<>();

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(parsedVerses);

				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = (String) jsonObject.get(key);
					vl.add(new Pair<>(Integer.valueOf(key), BibleReaderActivity.formatVerse(version, value)));
				}
			} catch (Exception ignored) {
			}

			clipboardData.add(PassageFormatter.format(vl, version.toUpperCase(Locale.US), PassageFormatter.buildSuffix(activity.context)));
			// Only this single passage is published, as a plain-text clip labelled with volume.
			cm.setPrimaryClip(ClipData.newPlainText(volume, clipboardData.get(0)));
		}
	}

	public void setDialogPlus(DialogPlus dialog) {
		this.dialog = dialog;
	}
}
