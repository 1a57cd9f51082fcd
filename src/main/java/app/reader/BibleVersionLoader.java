/*
 * Runs one of two jobs for the reader activity, chosen by mode: a check-in request whose reply is
 * discarded, or a download of the Bible version list. For the version job, m0 fetches JSON, and
 * parseVersions keeps only the whitelisted fields of each object in payload. storeVersions then
 * matches each record against the activity's bibleStore map and saves it. It also prunes rows the
 * server no longer lists and resets saved version preferences that point at unlisted versions. The
 * payload and fieldNames fields change type with mode, so every use casts them by the same
 * selector.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import androidx.fragment.app.l_2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import app.network.ApiClient;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.ContentProvider;
import org.json.JSONArray;
import org.json.JSONObject;

/** Background task that either checks in with the server (mode 0) or loads Bible version records (mode 1).
 *
 */
@SuppressWarnings("unchecked")
public final class BibleVersionLoader extends l_2 {

	/** Implementation selector.
	 *
	 */
	public final int mode;

	/** Owning reader activity.
	 *
	 */
	public final BibleReaderActivity activity;

	/** Check-in URL (mode 0) or the parsed version records (mode 1).
	 *
	 */
	public final Serializable payload;

	/** Session ID (mode 0) or the expected version fields (mode 1).
	 *
	 */
	public final Serializable fieldNames;

	/** Construct Bible version task.
	 *
	 * @param activity Owning reader activity
	 * @param mode 1 to load Bible versions, anything else to check in
	 */
	public BibleVersionLoader(final BibleReaderActivity activity, final int mode) {
		super(6);

		this.mode = mode;
		this.activity = activity;
		// Mode 1 stores a list for records plus a whitelist of field names; any other mode stores
		// the check-in URL and the session ID as strings. The whitelist decides which JSON keys
		// reach the database in parseVersions.
		switch (mode) {
			case 1:
				this.payload = new ArrayList<Map<String, String>>();
				this.fieldNames = new ArrayList<>(Arrays.asList(
						"language",
						"versionLong",
						"isOnline",
						"hasFootnotes",
						"importance",
						"hasFormatted",
						"versionID",
						"hasParagraph",
						"hasStrongs",
						"isPurchased",
						"versionShort",
						"testament",
						"timestamp",
						"hasAudio",
						"hasNarratedAudio",
						"hasDramatizedAudio",
						"hasRedLetter",
						"installDate",
						"copyrightShort",
						"copyrightLong",
						"copyrightAudio"
				));
				break;
			default:
				final String packageVersionName = (String) activity.getSessionValue("packageVersionName");
				// Spaces in the version name become '+' for the query string, so "a b" is sent as
				// appVersion=a+b. No separator is inserted between the apkHostname value and
				// checkIn.cfm.
				this.payload = activity.getSessionValue("apkHostname") + "checkIn.cfm?appVersion=" + packageVersionName.replace(' ', '+');
				this.fieldNames = (String) activity.getSessionValue("sID");
		}
	}

	@Override
	public final void w0() {
		B0();
	}

	@Override
	public final void m0() {
		switch (this.mode) {
			case 0:
				// The check-in runs only when the activity reports a connection. The fetched body
				// is ignored and an IOException is dropped.
				if (this.activity.isOnline()) {
					try {
						ApiClient.fetch((String) this.payload, null, (String) this.fieldNames);
					} catch (IOException e) {
						//NON-FATAL
					}
				}
				return;
			default: {
				final BibleReaderActivity readerActivity = this.activity;
				// The version load is skipped once the activity is finishing or destroyed, since
				// storeVersions later uses its fragment manager and UI thread.
				if (readerActivity != null && !readerActivity.isFinishing() && !readerActivity.isDestroyed()) {
					try {
						final String hostname = (String) readerActivity.getSessionValue("apkHostname");
						final String biblesPath = (String) readerActivity.getSessionValue("bibles");
						final String sessionId = (String) readerActivity.getSessionValue("sID");
						// storeVersions runs only if parsing finished without an exception, and
						// any exception thrown while storing is caught and dropped here as well.
						if (parseVersions(ApiClient.fetch(hostname + biblesPath, null, sessionId))) {
							storeVersions();
						}
					} catch (Exception e) {
						//NON-FATAL
					}
				}
			}
		}
	}

	@Override
	public final void x0() {
		// No post-execution work
	}

	private void prepareSync() {
	}

	private void releaseSync() {
	}

	/** Pick up JSON and parse.
	 *
	 * @param v JSON
	 * @return Parse didn't break
	 */
	public boolean parseVersions(final String v) {
		try {
			final JSONArray versionList = new JSONArray(v);
			// An empty array returns true with nothing added. storeVersions then saves nothing,
			// and its empty-set guard skips all cleanup.
			for (int versionListPos = 0; versionListPos < versionList.length(); versionListPos++) {
				final JSONObject parsedVersion = versionList.getJSONObject(versionListPos);
				final Iterator<String> versionFieldNames = parsedVersion.keys();

				final Map<String, String> versionAttrs = new HashMap<>();

				while (versionFieldNames.hasNext()) {
					final String fieldName = versionFieldNames.next();
					if (((ArrayList<String>) this.fieldNames).contains(fieldName)) {
						// getString turns numbers and booleans into their text form, so every kept
						// value is a string; keys outside fieldNames are dropped.
						versionAttrs.put(fieldName, parsedVersion.getString(fieldName));
					}
				}

				((ArrayList<Map<String, String>>) this.payload).add(versionAttrs);
			}
			return true;
		} catch (Exception e) {
			//NON-FATAL
		}
		// Records parsed before an exception stay in payload even though false is returned.
		// Repeated calls keep appending to the same list.
		return false;
	}

	/** Sync local storage with loaded versions.
	 *
	 */
	public void storeVersions() {
		final Context context = this.activity.getApplicationContext();
		final BibleDatabase bibleDatabase = BibleDatabase.getInstance(context, "bibleText");
		final LinkedHashMap<String, BibleVersion> bibleDatabaseStoreMap = (LinkedHashMap<String, BibleVersion>) this.activity.getSessionValue("bibleStore");

		final ArrayList<Map<String, String>> versions = (ArrayList<Map<String, String>>) this.payload;
		final int numVersions = versions.size();
		final Set<String> purchasedVersions = new HashSet<>();
		for (int versionIter = 0; versionIter < numVersions; versionIter++) {
			final Map<String, String> versionAttrs = versions.get(versionIter);
			final ContentValues contentValues = new ContentValues();

			for (final String attrName : versionAttrs.keySet()) {
				contentValues.put(attrName, versionAttrs.get(attrName));
			}

			// versionID and timestamp must be present and numeric. Otherwise getAsInteger yields
			// null and unboxing throws, which abandons the loop before any of the cleanup below.
			final int versionId = contentValues.getAsInteger("versionID");
			final String versionShort = contentValues.getAsString("versionShort");
			// bibleStore keys are lower-case short names, while the set filled below keeps the
			// server's original spelling.
			final String versionName = versionShort.toLowerCase();
			final int timestamp = contentValues.getAsInteger("timestamp");

			// Versions already known to the local store
			if (bibleDatabaseStoreMap.containsKey(versionName)) {
				final BibleVersion version = bibleDatabaseStoreMap.get(versionName);

				// A stored default version that is purchased is marked installed and not online.
				// It is also flagged updatable when the stored copy's isNewerThan accepts the
				// server timestamp.
				if (version.isDefault() && "1".equals(contentValues.getAsString("isPurchased"))) {
					contentValues.put("isInstalled", 1);
					contentValues.put("isOnline", 0);

					if (Objects
							.requireNonNull(bibleDatabaseStoreMap.get(versionName))
							.isNewerThan(timestamp)
							)
					{
						contentValues.put("canUpdate", 1);
					}
				}

				// Not purchased: remove the local copy
				if (!"1".equals(contentValues.getAsString("isPurchased"))) {
					contentValues.put("isInstalled", 0);

					// The cached database instance is evicted before its file under
					// filesDir/databases/v4/<name>.blb is deleted; deleteQuietly raises no error
					// if the file is absent.
					BibleDatabase.evictInstance(versionName);
					FileUtils.deleteQuietly(
							new File(
									context.getFilesDir().getPath()
									+ "/databases/v4/"
									+ versionName
									+ ".blb")
					);
				}

				// This check runs after the branches above, so any non-default version other than
				// kjv ends up marked online, whatever its purchase state.
				if (!"kjv".equals(versionName) && !version.isDefault()) {
					contentValues.put("isOnline", 1);
				}
			} else {
				// Versions unknown to bibleStore are always saved as online.
				contentValues.put("isOnline", 1);
			}

			// Every listed short name is collected here, whatever its isPurchased value, and this
			// set later decides which rows survive.
			purchasedVersions.add(versionShort);
			bibleDatabase.saveVersion(
					versionId,
					contentValues
			);
		}

		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// The preferences hold lower-case names, with kjv and nkjv as defaults. Upper-casing them
		// lets them match upper-case short names in the set.
		String v1 = sharedPref.getString("BIBLE_VERSION_01", "kjv").toUpperCase();
		String v2 = sharedPref.getString("BIBLE_VERSION_02", "nkjv").toUpperCase();

		// An empty server list skips all cleanup, so the preferences and the Versions table stay
		// as they were.
		if (!purchasedVersions.isEmpty()) {
			if (!purchasedVersions.contains(v1)) {
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putString("BIBLE_VERSION_01", "kjv");
				ed.apply();
			}

			if (!purchasedVersions.contains(v2)) {
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putString("BIBLE_VERSION_02", "nkjv");
				ed.apply();
			}

			bibleDatabase.ensureOpen();
			// Each name is quoted by sqlEscapeString before joining, so a name containing a quote
			// cannot break the NOT IN list.
			bibleDatabase.execSql("DELETE FROM " + "Versions" + " WHERE versionShort NOT IN (" + purchasedVersions.stream().map(DatabaseUtils::sqlEscapeString).collect(Collectors.joining(", ")) + ")");

			this.activity.reloadBibleStore();

			this.activity.refreshVersionList();

			context.getContentResolver().notifyChange(ContentProvider.getVersionsUri(), null);

			BibleView bibleView = (BibleView) this.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
			this.activity.runOnUiThread(new DeferredAction(bibleView, 2));

			// v1 and v2 still hold the values read before any reset, so this fires exactly when
			// either preference was just reset. Example: saved ESV and NKJV against a server list
			// of KJV and NKJV resets BIBLE_VERSION_01 to kjv and posts action 3.
			if (!purchasedVersions.contains(v1) || !purchasedVersions.contains(v2)) {
				this.activity.runOnUiThread(new DeferredAction(bibleView, 3));
			}
		}
	}
}
