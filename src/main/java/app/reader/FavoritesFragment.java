/*
 * Shows the favorites of one category, whose id comes from the "CATEGORY_ID" argument. onCreate
 * reads every category from the "favorites" database, keeping the current category's name and the
 * ids and names of all the others. The view starts with no adapter, and onViewCreated starts
 * loader 0, a NarrationTask given the highlights switch. When loading finishes, a new
 * ScriptureListAdapter fills the list, and either the empty view or the list with its header is
 * shown. Several fields are static, so they are shared by all instances, and the latest onCreate
 * wins.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.listeners.CheckedChangeListener;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import app.util.BundleFactory;

/**
 * Shows the favorites of one category.
 */
public class FavoritesFragment extends androidx.fragment.app.Fragment implements LoaderManager.LoaderCallbacks {
  public static boolean darkTheme;
  public static BibleDatabase favoritesStore;
  public BibleReaderActivity activity;
  public FavoritesFragment fragment;
  public ScriptureListAdapter adapter = null;

  // The current category we are editing.
  public static long categoryId;
  public static String categoryName;
  public CharSequence[] categoryNames;
  public long[] categoryIds;
  public static boolean isSplitLayout;
  public AlertDialog dialog;

  public Context appContext;
  public ListView listView;
  public View header;
  public SwitchMaterial highlightsSwitch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fragment = this;
    activity = (BibleReaderActivity) getActivity();
    appContext = activity.getApplicationContext();
    isSplitLayout = activity.isSplitLayout();
    // "favorites" names the database instance that holds both the categories and favorites tables
    // queried below.
    favoritesStore = BibleDatabase.getInstance(appContext, "favorites");
    categoryId = getArguments().getLong("CATEGORY_ID");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    darkTheme = prefs.getBoolean("DARK_THEME", false);

    // Now get the names of all the categories that we DON'T have selected
    // so they can be moved in and out.
    favoritesStore.ensureOpen();
    Cursor cursor = favoritesStore.database.rawQuery("SELECT _id, categoryName, displayOrder, (SELECT count(_id) FROM favorites WHERE categoryID = nb._id) cCount FROM categories nb ORDER by displayOrder",
      null);
    // Both arrays are one shorter than the row count because the current category is left out.
    // With 4 categories and the current id among them, each holds 3. This needs categoryId to
    // match exactly one row: with no match, the last write overflows, and with no rows at all, the
    // size -1 throws NegativeArraySizeException.
    categoryNames = new CharSequence[cursor.getCount() - 1];
    categoryIds = new long[cursor.getCount() - 1];

    // Now go thru the query and get all the categories.
    // But don't add the current one.
    if (cursor.moveToFirst()) {
      int index = 0;
      do {
        String categoryName = cursor.getString(cursor.getColumnIndexOrThrow("categoryName"));
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        if (categoryId != id) {
          categoryIds[index] = id;
          categoryNames[index++] = categoryName;
        } else {
          // The class name is needed because the local categoryName shadows the static field.
          FavoritesFragment.categoryName = categoryName;
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // categoryName is the static value set in onCreate, used as the action bar title.
    activity.buildActionBar(R.drawable.ic_folder_special_300, categoryName, R.drawable.ic_left_arrow);
    View view = inflater.inflate(R.layout.my_favorites_main, container, false);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // The switch starts from the "SCRIPTURE_FILLIN" preference, which defaults to true.
    boolean splitText = prefs.getBoolean("SCRIPTURE_FILLIN", true);

    header = view.findViewById(R.id.favorites_header);
    header.setVisibility(View.GONE);

    listView = view.findViewById(R.id.favorites_list_main);
    listView.setEmptyView(view.findViewById(android.R.id.empty));
    // adapter is still null when the view is first built; onLoadFinished installs the real one.
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setClickable(true);
    listView.setDividerHeight(4);
    // Kind 1 selects the favorites branch of the shared item click handler.
    listView.setOnItemClickListener(new ListItemClickHandler(1, fragment));

    highlightsSwitch = view.findViewById(R.id.highlights_header_switch);
    highlightsSwitch.setChecked(splitText);
    highlightsSwitch.setOnCheckedChangeListener(new CheckedChangeListener(1, fragment));

    return view;
  }

  @Override
  public void onPause() {
    // Open pop-ups are closed before the fragment pauses; both may be null if they were never
    // created.
    if (adapter != null && adapter.contextMenu != null) {
      adapter.contextMenu.dismiss();
    }

    if (dialog != null) {
      dialog.dismiss();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    FirebaseAnalytics mFirebaseAnalytics = activity.getAnalytics();
    Bundle bundle = BundleFactory.of("screen_name",
      "FAVORITES_VIEW", "screen_class", "FAVORITES_VIEW");
    // The same bundle goes to a generic screen-view event and to a screen-specific event.
    mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
    mFirebaseAnalytics.logEvent("FAVORITES_VIEW", bundle);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // forceLoad starts the load right away each time the view is created.
    LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
  }

  public void removeFavorite(int item) {
    // Does nothing once the fragment is detached. item is a position in adapter.items, so the
    // loader must already have finished.
    if (!isAdded()) return;

    ContentValues current = (ContentValues) adapter.items.get(item);
    adapter.remove(current);
    adapter.notifyDataSetChanged();
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    return new NarrationTask(activity, appContext, highlightsSwitch, 0);
  }

  @Override
  public void onLoadFinished(Loader loader, Object o) {
    ArrayList<ContentValues> rawData = (ArrayList<ContentValues>) o;
    // categoryNames.length, the count of other categories, is passed to the adapter.
    adapter = new ScriptureListAdapter(fragment, activity, rawData, categoryNames.length);

    // These views are found through the activity, not this fragment's root view, so they must be
    // in the activity's current hierarchy.
    if (adapter.isEmpty()) {
      activity.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
      activity.findViewById(R.id.favorites_list_main).setVisibility(View.GONE);
      header.setVisibility(View.GONE);
    } else {
      activity.findViewById(R.id.emptyList).setVisibility(View.GONE);
      header.setVisibility(View.VISIBLE);
      activity.findViewById(R.id.favorites_list_main).setVisibility(View.VISIBLE);
    }
    listView.setAdapter(adapter);
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

}
