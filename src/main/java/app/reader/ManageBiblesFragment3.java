/*
 * Shows the bible versions in a drag-reorderable list, with a header checkbox for the parallel
 * setting. onCreate must run before onCreateView, because the latter uses the activity, context
 * and settings set there. onCreateView starts loader 0, and onLoadFinished turns each cursor row
 * into a pair of its numeric _id and a map of its columns. It then hands the list to the adapter.
 */
package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.AudioTitleViews;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.listeners.PageChangeListener;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.core.util.Pair;
import app.listeners.CheckedChangeListener;
import app.prefs.PreferenceStore;
import app.util.BundleFactory;

import org.zendalin.blb.BibleReaderActivity;

public class ManageBiblesFragment3 extends Fragment implements LoaderCallbacks {
	public Context context;
	public BibleListAdapter adapter;
	public BibleReaderActivity activity;
	public PreferenceStore settings;
	/**
	 * The same list instance is refilled on each load and passed to the adapter.
	 */
	public final ArrayList bibleList = new ArrayList();
	public final PageChangeListener dragListener = new PageChangeListener(17, this);
	public CheckBox parallelCheckBox;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BibleReaderActivity readerActivity = (BibleReaderActivity) getActivity();
		this.activity = readerActivity;
		Context applicationContext = readerActivity.getApplicationContext();
		this.context = applicationContext;
		this.settings = new PreferenceStore(applicationContext);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AudioTitleViews binding = AudioTitleViews.inflate(inflater, container);
		DragListView manageBiblesList = (DragListView) binding.dragList;
		LinearLayout manageBiblesHeader = (LinearLayout) binding.parallelLayout;
		// Defaults to "nkjv" and to parallel on when nothing has been stored.
		String defaultVersionShort = this.settings.prefs.getString("BIBLE_VERSION_02", "nkjv");
		boolean parallel = this.settings.prefs.getBoolean("BIBLE_PARALLEL", true);
		this.adapter = new BibleListAdapter(this.activity, defaultVersionShort, parallel, this.bibleList);
		manageBiblesList.setLayoutManager(new LinearLayoutManager(this.context));
		manageBiblesList.setAdapter(this.adapter, true);
		manageBiblesList.setCanDragHorizontally(false);
		manageBiblesList.setSnapDragItemToTouch(false);
		// The drag item uses its own layout for the row being dragged.
		manageBiblesList.setCustomDragItem(new VersionDragItem(this.activity, org.zendalin.blb.R.layout.manage_bibles_item_entry_drag, 1));
		this.adapter.itemListener = this.dragListener;
		// 0 is View.VISIBLE, so the parallel header is always shown.
		manageBiblesHeader.setVisibility(0);
		CheckBox checkBox = (CheckBox) manageBiblesHeader.findViewById(org.zendalin.blb.R.id.mb_parallel_checkBox);
		this.parallelCheckBox = checkBox;
		checkBox.setChecked(parallel);
		// The label follows the stored parallel state, just as the checked state does.
		this.parallelCheckBox.setText(parallel ? org.zendalin.blb.R.string.mb_parallel_on : org.zendalin.blb.R.string.mb_parallel_off);
		this.parallelCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(3, this));
		manageBiblesList.setDragListListener(new BibleTextDragListener2(this));
		// forceLoad starts the query immediately, and the rows arrive in onLoadFinished.
		LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
		return (LinearLayout) binding.root;
	}

	@Override
	public final Loader onCreateLoader(int loaderId, Bundle args) {
		// The loader id and args are ignored, so every request gets the same kind of loader.
		return new ContentCursorLoader(this.context, 4);
	}

	@Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
		// Clearing first means a reload replaces the list rather than appending to it.
		this.bibleList.clear();
		if (c.moveToFirst()) {
			do {
                HashMap<String, String> entry = new HashMap<>();

				// The nested calls below run innermost first, so columns are stored from
				// versionShortDisplay through language, and the value the outermost call reads,
				// displayOrder, is stored last by put.
				entry.put("_id", c.getString(c.getColumnIndexOrThrow("_id")));

				// Each call stores one column and reads the next one
				entry.put("displayOrder",
						BundleFactory.putAndRead(entry, "language",
						BundleFactory.putAndRead(entry, "copyrightShort",
						BundleFactory.putAndRead(entry, "isOnline",
						BundleFactory.putAndRead(entry, "timestamp",
						BundleFactory.putAndRead(entry, "installDate",
						BundleFactory.putAndRead(entry, "versionLong",
						BundleFactory.putAndRead(entry, "versionShort",
						BundleFactory.putAndRead(entry, "versionShortDisplay",
						c.getString(c.getColumnIndexOrThrow("versionShortDisplay")), c, "versionShort"),
						c, "versionLong"), c, "installDate"), c, "timestamp"), c, "isOnline"),
						c, "copyrightShort"), c, "language"), c, "displayOrder"));

				// _id is parsed as a Long, so a non-numeric value throws NumberFormatException.
				this.bibleList.add(new Pair(Long.valueOf(c.getString(c.getColumnIndexOrThrow("_id"))), entry));
			} while (c.moveToNext());
		}
		this.adapter.setItemList(this.bibleList);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// On reset the adapter gets null and no longer uses the list.
		this.adapter.setItemList(null);
	}
}
