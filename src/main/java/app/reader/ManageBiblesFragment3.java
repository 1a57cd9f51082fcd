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

import events.PageChangeListener;
import g1.a_2;
import listeners.CheckedChangeListener;
import o3.k0_2;
import settings.PreferenceStore;
import util.BundleFactory;

import org.zendalin.blb.BibleReaderActivity;

/**
 * Lists the installed Bibles in a drag-and-drop list with a parallel-view checkbox above it. The
 * list is filled from cursor rows delivered to e().
 */
public class ManageBiblesFragment3 extends Fragment implements a_2 {
	public Context context;
	public BibleListAdapter adapter;
	public BibleReaderActivity activity;
	public PreferenceStore settings;
	public final ArrayList bibleList = new ArrayList();
	public final PageChangeListener dragListener = new PageChangeListener(17, this);
	public CheckBox parallelCheckBox;

	@Override
	public final void A(Bundle savedInstanceState) {
		super.A(savedInstanceState);
		// The host must be a BibleReaderActivity, or this cast throws ClassCastException.
		BibleReaderActivity readerActivity = (BibleReaderActivity) j();
		this.activity = readerActivity;
		Context applicationContext = readerActivity.getApplicationContext();
		// The application context is kept for preferences and the loader, so neither holds on to
		// the activity.
		this.context = applicationContext;
		this.settings = new PreferenceStore(applicationContext);
	}

	@Override
	public final View B(LayoutInflater inflater, ViewGroup container) {
		AudioTitleViews binding = AudioTitleViews.inflate(inflater, container);
		DragListView manageBiblesList = (DragListView) binding.dragList;
		LinearLayout manageBiblesHeader = (LinearLayout) binding.parallelLayout;
		// "nkjv" and parallel-on are used only when nothing has been saved under these keys yet.
		String defaultVersionShort = this.settings.prefs.getString("BIBLE_VERSION_02", "nkjv");
		boolean parallel = this.settings.prefs.getBoolean("BIBLE_PARALLEL", true);
		this.adapter = new BibleListAdapter(this.activity, defaultVersionShort, parallel, this.bibleList);
		manageBiblesList.setLayoutManager(new LinearLayoutManager(1));
		manageBiblesList.setAdapter(this.adapter, true);
		manageBiblesList.setCanDragHorizontally(false);
		manageBiblesList.setSnapDragItemToTouch(false);
		manageBiblesList.setCustomDragItem(new VersionDragItem(this.activity, org.zendalin.blb.R.layout.manage_bibles_item_entry_drag, 1));
		this.adapter.itemListener = this.dragListener;
		manageBiblesHeader.setVisibility(0);
		CheckBox checkBox = (CheckBox) manageBiblesHeader.findViewById(org.zendalin.blb.R.id.mb_parallel_checkBox);
		this.parallelCheckBox = checkBox;
		checkBox.setChecked(parallel);
		this.parallelCheckBox.setText(parallel ? org.zendalin.blb.R.string.mb_parallel_on : org.zendalin.blb.R.string.mb_parallel_off);
		this.parallelCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(3, this));
		manageBiblesList.setDragListListener(new BibleTextDragListener2(this));
		k0_2.E(this).H(this).f();
		return (LinearLayout) binding.root;
	}

	@Override
	public final h1.b_2 b() {
		return new ContentCursorLoader(this.context, 4);
	}

	@Override
    public final void e(Object data) {
        Cursor c = (Cursor) data;
		// Clearing first makes each new cursor replace the list instead of adding to it.
		this.bibleList.clear();
		// An empty cursor still reaches setItemList, so the list shows no rows.
		if (c.moveToFirst()) {
			do {
                HashMap<String, String> entry = new HashMap<>();

				entry.put("_id", c.getString(c.getColumnIndexOrThrow("_id")));

				// Each call stores one column and reads the next one
				entry.put("displayOrder",
						BundleFactory.putAndGet(entry, "language",
						BundleFactory.putAndGet(entry, "copyrightShort",
						BundleFactory.putAndGet(entry, "isOnline",
						BundleFactory.putAndGet(entry, "timestamp",
						BundleFactory.putAndGet(entry, "installDate",
						BundleFactory.putAndGet(entry, "versionLong",
						BundleFactory.putAndGet(entry, "versionShort",
						BundleFactory.putAndGet(entry, "versionShortDisplay",
						c.getString(c.getColumnIndexOrThrow("versionShortDisplay")), c, "versionShort"),
						c, "versionLong"), c, "installDate"), c, "timestamp"), c, "isOnline"),
						c, "copyrightShort"), c, "language"), c, "displayOrder"));

				// A null or non-numeric _id throws NumberFormatException here.
				this.bibleList.add(new n0.b_2(Long.valueOf(c.getString(c.getColumnIndexOrThrow("_id"))), entry));
			} while (c.moveToNext());
		}
		this.adapter.setItemList(this.bibleList);
	}

	@Override
	public final void d() {
		// Only the adapter's items are dropped; bibleList keeps its last rows until the next e().
		this.adapter.setItemList(null);
	}
}
