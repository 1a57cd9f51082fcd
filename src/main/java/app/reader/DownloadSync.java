/*
 * Brings the download ids stored under the Downloads preference in line with what Android's
 * DownloadManager reports. m0 does this while holding BibleReaderActivity.downloadLock. It sends
 * finished ids to handleFinishedDownload and ids the manager no longer knows to
 * handleMissingDownload, then writes the rest back.
 */
package app.reader;

import android.app.DownloadManager;
import android.database.Cursor;

import androidx.fragment.app.l_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.zendalin.blb.BibleReaderActivity;
import app.prefs.PreferenceStore;

public final class DownloadSync extends l_2 {
	public final BibleReaderActivity activity;

	public DownloadSync(BibleReaderActivity activity) {
		super(6);
		this.activity = activity;
	}

	/// Reconciles the stored download ids with the state DownloadManager reports for them
	@Override
	public final void m0() {
		DownloadManager.Query query;
		synchronized (BibleReaderActivity.downloadLock) {
			BibleReaderActivity activity = this.activity;
			PreferenceStore preferenceStore = activity.settings;
			// The stored set is copied before editing, as Android forbids changing the set
			// getStringSet returns; an empty set ends the method without a query.
			Set<String> stringSet = new TreeSet<>(preferenceStore.prefs.getStringSet("Downloads", new TreeSet<>()));
			if (!stringSet.isEmpty()) {
				long[] ids = new long[stringSet.size()];
				int i = 0;
				ArrayList pending = new ArrayList();
				Iterator<String> it = stringSet.iterator();
				int index = 0;
				while (it.hasNext()) {
					long parseLong = Long.parseLong(it.next());
					ids[index] = parseLong;
					index++;
					pending.add(Long.valueOf(parseLong));
				}
				query = new DownloadManager.Query();
				Cursor cursor = activity.downloadManager.query(query.setFilterById(ids));
				if (cursor.moveToFirst()) {
					do {
						int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
						long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						// 8 and 16 are DownloadManager's successful and failed statuses, so both
						// count as finished, while pending, running or paused ids stay stored.
						if (8 == status || 16 == status) {
							String idText = Long.toString(id);
							BibleReaderActivity.handleFinishedDownload(activity, cursor);
							stringSet.remove(idText);
							activity.settings.remove("downloadID" + id);
						}
						// Long.valueOf makes this remove the element rather than an index. For
						// example, with 5, 7 and 9 stored, 5 running and 7 successful, 7 is
						// handled as finished, 9 as missing, and only 5 is written back.
						pending.remove(Long.valueOf(id));
					} while (cursor.moveToNext());
				}
				int size = pending.size();
				while (i < size) {
					Object item = pending.get(i);
					i++;
					long longValue = ((Long) item).longValue();
					String idText = Long.toString(longValue);
					BibleReaderActivity.handleMissingDownload(activity, longValue);
					stringSet.remove(idText);
					activity.settings.remove("downloadID" + longValue);
				}
				activity.settings.putStringSet("Downloads", stringSet);
				cursor.close();
			}
		}
	}

	@Override
	public final void w0() {
		B0();
	}

	@Override
	public final void x0() {
	}
}
