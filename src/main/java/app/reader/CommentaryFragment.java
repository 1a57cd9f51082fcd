/*
 * Shows a searchable list of commentary authors, for either text or audio commentaries, inside the
 * reader activity. onCreate reads the view type from the arguments into static fields and opens
 * the commentaries database. onCreateView builds the action bar and the list, then onViewCreated
 * starts loader 0, and onLoadFinished wraps the DataLoader result in an AuthorListAdapter. Scroll
 * position, offset, view type and any pending search query live in static fields, so they outlive
 * the fragment instance and are reset only when new arguments arrive. onResume logs a screen view
 * keyed by the view type.
 */
package app.reader;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import androidx.loader.content.Loader;
import app.listeners.SearchViewListener;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class CommentaryFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks
{
	public CommentaryFragment self;
	public BibleReaderActivity activity;
	public Context context;
	public AuthorListAdapter adapter = null;
	public ListView listView;
	public SearchView searchView;
	/**
	 * Static so the list position survives recreation of the fragment; onLoadFinished restores it,
	 * with savedOffset as the pixel offset from the top.
	 */
	public static int savedPosition = 0;
	public static int savedOffset = 0;
	public static String viewType = "TEXT_COMM_VIEW";
	/**
	 * 1 for text commentaries, 2 when viewType is AUDIO_COMM_VIEW; onCreate sets it together with
	 * viewType.
	 */
	public static int viewMode = 1;
	public static BibleDatabase commentaryDb = null;
	/**
	 * When not empty, onLoadFinished submits this text to the search view once the loaded data is
	 * in place.
	 */
	public static String pendingQuery = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BaseBundle args = getArguments();
		// Without arguments the static values of the previous instance are kept, including the
		// scroll position; with arguments, any type other than AUDIO_COMM_VIEW gets mode 1.
		if (args != null) {
			viewType = args.getString("VIEW_TYPE", "TEXT_COMM_VIEW");
			viewMode = 1;
			if ("AUDIO_COMM_VIEW".equals(viewType)) {
				viewMode = 2;
			}
			savedPosition = 0;
			savedOffset = 0;
		}
		activity = (BibleReaderActivity)getActivity();
		context = activity.getApplicationContext();
		commentaryDb = BibleDatabase.getInstance(context, "commentaries");
		self = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if ("TEXT_COMM_VIEW".equals(viewType)) {
			activity.createActionBar(R.drawable.ic_text_comms, R.drawable.ic_home, R.string.text_comms);
		} else {
			activity.createActionBar(R.drawable.ic_audio_comms, R.drawable.ic_home, R.string.audio_comms);
		}

		View layout = inflater.inflate(R.layout.simple_listview_with_filter, container, false);
		// missingId tracks the view being checked, so the exception below names whichever lookup
		// came back null.
		int missingId = R.id.list_main;
		ListView list = (ListView) com.google.android.gms.internal.measurement.c4_2.w(layout, R.id.list_main);
		if (list != null) {
			missingId = R.id.searchView;
			SearchView search = (SearchView) com.google.android.gms.internal.measurement.c4_2.w(layout, R.id.searchView);
			if (search != null) {
				ConstraintLayout root = (ConstraintLayout) layout;
				listView = list;
				// On first creation adapter is still null; the loaded adapter is attached later in
				// onLoadFinished.
				list.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setClickable(true);
				listView.setDividerHeight(4);
				searchView = search;
				search.setOnQueryTextListener(new SearchViewListener(13, this));
				return root;
			}
		}
		String resourceName = layout.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

	@Override
	public void onResume()
	{
		super.onResume();
		activity.refreshUi();
		FirebaseAnalytics analytics = activity.getAnalytics();
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, viewType);
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, viewType);
		analytics.logEvent("SCREEN_VIEW", bundle);
		// The same bundle is sent twice, once as a generic screen view and once under an event
		// named after the view type.
		analytics.logEvent(viewType, bundle);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // forceLoad makes the loader fetch even if it already holds a result, so the list is
        // rebuilt each time the view is created.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

/* -----------------------------------------------------------
 * LoaderCallbacks
 * ----------------------------------------------------------- */

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		return new DataLoader(context, 2);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		ArrayList results = (ArrayList)data;
		adapter = new AuthorListAdapter(self, activity, results);
		// listView must already exist here, which holds because loading is started only from
		// onViewCreated.
		listView.setAdapter(adapter);

		if (!pendingQuery.isEmpty()) {
			// Submitting after the new adapter is set lets the query act on the freshly loaded
			// rows.
			searchView.setQuery(pendingQuery, true);
		}

		listView.setSelectionFromTop(savedPosition, savedOffset);
	}

	@Override
	public void onLoaderReset(Loader loader) {}

}
