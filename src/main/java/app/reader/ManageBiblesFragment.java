/*
 * Shows the installed Bible versions in a drag-reorderable list. onCreate sets up the activity,
 * application context and preference store. onCreateView then uses them to build a
 * BibleListAdapter over the versions list and start loader 0. In onLoadFinished the loader's
 * cursor is turned into Pair(id, column map) entries in that same list, which is handed back to
 * the adapter. Drag events go to a BibleTextDragListener and item events to reorderListener, both
 * bound to this fragment.
 */
package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.binding.AudioTitleViews;
import androidx.loader.content.Loader;
import app.listeners.PageChangeListener;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.core.util.Pair;
import app.prefs.PreferenceStore;
import androidx.loader.app.LoaderManager;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class ManageBiblesFragment extends Fragment implements LoaderCallbacks {
	public BibleReaderActivity activity;
	/**
	 * The list given to the adapter's constructor and to setItemList; it is cleared and refilled
	 * on each load.
	 */
	public final ArrayList versions = new ArrayList();
	public BibleListAdapter adapter;
	public Context appContext;
	public PreferenceStore preferences;
	public final PageChangeListener reorderListener = new PageChangeListener(15, this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (BibleReaderActivity) getActivity();
		this.appContext = this.activity.getApplicationContext();
		this.preferences = new PreferenceStore(this.appContext);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root;

		AudioTitleViews binding = AudioTitleViews.inflate(inflater, container);
		DragListView bibleList = (DragListView) binding.dragList;
		root = (LinearLayout) binding.root;
		// The stored BIBLE_VERSION_01 value, or kjv when unset, becomes the adapter's second
		// constructor argument.
		String versionToHide = this.preferences.prefs.getString("BIBLE_VERSION_01", "kjv");
		this.adapter = new BibleListAdapter(this.activity, versionToHide, true, (ArrayList) this.versions);
		bibleList.setLayoutManager(new LinearLayoutManager(this.appContext));
		bibleList.setAdapter(this.adapter, true);
		bibleList.setCanDragHorizontally(false);
		bibleList.setSnapDragItemToTouch(false);
		bibleList.setCustomDragItem(new VersionDragItem(this.activity, R.layout.manage_bibles_item_entry_drag, 0));
		this.adapter.itemListener = this.reorderListener;
		bibleList.setDragListListener(new BibleTextDragListener(this));
		// initLoader reuses an existing loader when the view is recreated, so forceLoad is needed
		// to query again each time the view is built.
		LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();

		return root;
	}

	@Override
	public final Loader onCreateLoader(int loaderId, Bundle args) {
		return new ContentCursorLoader(this.appContext, 0);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Drops the rows built from the old cursor, which the loader is about to release.
		this.adapter.setItemList(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		ArrayList<Pair> versions = this.versions;
		// Cleared before reading, so an empty cursor leaves the adapter with an empty list.
		versions.clear();
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, Object> values = new HashMap<>();
				// Every column, numbers included, is stored as a string; getColumnIndexOrThrow
				// throws IllegalArgumentException if a column is missing.
				values.put("_id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				values.put("versionShortDisplay", cursor.getString(cursor.getColumnIndexOrThrow("versionShortDisplay")));
				values.put("versionShort", cursor.getString(cursor.getColumnIndexOrThrow("versionShort")));
				values.put("versionLong", cursor.getString(cursor.getColumnIndexOrThrow("versionLong")));
				values.put("installDate", cursor.getString(cursor.getColumnIndexOrThrow("installDate")));
				values.put("timestamp", cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
				values.put("isOnline", cursor.getString(cursor.getColumnIndexOrThrow("isOnline")));
				values.put("copyrightShort", cursor.getString(cursor.getColumnIndexOrThrow("copyrightShort")));
				values.put("language", cursor.getString(cursor.getColumnIndexOrThrow("language")));
				values.put("displayOrder", cursor.getString(cursor.getColumnIndexOrThrow("displayOrder")));
				// The pair key is _id parsed to a Long, so a non-numeric id throws
				// NumberFormatException.
				versions.add(new Pair(Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("_id"))), values));

			} while (cursor.moveToNext());
		}

		this.adapter.setItemList(versions);
	}
}
