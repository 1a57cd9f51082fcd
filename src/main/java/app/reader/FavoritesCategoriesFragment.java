/*
 * Shows the favorites categories in a draggable list and keeps it filled from a cursor loader.
 * onCreateView builds the list, adapter and listeners, and onViewCreated then starts loader 0,
 * whose onCreateLoader returns a ContentCursorLoader. onLoadFinished turns each cursor row into a
 * Pair of the category _id and a map of its count, name and display order. The categories list is
 * the same instance handed to the adapter and is cleared and refilled on each load. Removal goes
 * through showRemoveDialog, whose dialog is kept in removeDialog so onPause can close it.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.core.util.Pair;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import androidx.loader.app.LoaderManager;

/**
 * This class retrieves all categories and their information from the DB
 */
public class FavoritesCategoriesFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks {
  public Context context;
  public BibleReaderActivity activity;
  /**
   * Created in onCreateView; onLoadFinished and onLoaderReset use it, so the view must exist
   * before the loader delivers.
   */
  public NotebookCategoryAdapter adapter = null;

  // Set by the LoaderCallback
  public final ArrayList categories = new ArrayList<>();
  public final EntryHolder itemClickListener = new EntryHolder(this);
  public final EntryHolder itemLongClickListener = new EntryHolder(this);
  public final EntryHolder itemMenuListener = new EntryHolder(this);
  public AlertDialog removeDialog = null;

  public PopupMenu popupMenu = null;

  /**
   * The count comes from the map's cCount string: a missing value throws NullPointerException and
   * a non-numeric one NumberFormatException. A count of 1 gives "1 favorite", 3 gives "3
   * favorites", and 0 gives the shorter prompt.
   */
  public static void showRemoveDialog(FavoritesCategoriesFragment fragment, Pair mItem) {
    final long cId = (Long) mItem.first;
    final var countText = (String) ((Map) mItem.second).get("cCount");
    Objects.requireNonNull(countText);
    final var count = Integer.parseInt(countText);

    // Construct the dialog box
    final var alert = new AlertDialog.Builder(fragment.activity);
    alert.setTitle("Remove Category?");

    if (count > 0) {
      alert.setMessage(new StringBuilder().append("You are about to remove this category and the ").append(count)
        .append(" favorite").append(count > 1 ? "s" : "").append(" stored in it.").toString());
    } else {
      alert.setMessage("Permanently remove this category?");
    }

    alert.setPositiveButton("Remove", new FavoriteDeleteListener2(fragment, cId, 0));
    alert.setNegativeButton("Cancel", new DialogClickListener(0));
    // Kept so onPause can dismiss it.
    fragment.removeDialog = alert.create();
    fragment.removeDialog.show();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = (BibleReaderActivity) getActivity();
    // Application context, used for the layout manager, the loader and the content resolver.
    context = activity.getApplicationContext();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final var view = inflater.inflate(R.layout.my_favorites_categories_main, container, false);

    activity.createActionBar(R.drawable.ic_favorites_300, R.drawable.ic_home, R.string.my_favorites);

    DragListView dragListView = view.findViewById(R.id.favorites_cat_list_main);
    adapter = new NotebookCategoryAdapter(categories);

    dragListView.setLayoutManager(new LinearLayoutManager(context));
    dragListView.setAdapter(adapter, true);
    dragListView.setCanDragHorizontally(false);
    dragListView.setSnapDragItemToTouch(false);

    final var dragItem = new CategoryDragItem(this, activity);
    dragListView.setCustomDragItem(dragItem);

    adapter.clickHandler = itemClickListener;
    adapter.longClickHandler = itemLongClickListener;
    adapter.actions = itemMenuListener;

    view.findViewById(R.id.addCategory).setOnClickListener(new com.google.android.material.datepicker.n_2(20, this));

    dragListView.setDragListListener(new FavoritesDragListener(this));

    return view;
  }

  @Override
  public final void onPause() {
    if (popupMenu != null) popupMenu.dismiss();
    if (removeDialog != null) dismissRemoveDialog();

    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    activity.refreshUi();

    final FirebaseAnalytics mFA = activity.getAnalytics();
    final Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FAVORITES_CATEGORY_VIEW");
    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FAVORITES_CATEGORY_VIEW");
    mFA.logEvent("SCREEN_VIEW", bundle);
    mFA.logEvent("FAVORITES_CATEGORY_VIEW", bundle);
  }

  /**
   * forceLoad starts a fresh query each time the view is created.
   */
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // Initialize the ContentCursorLoader
    LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
  }

  /**
   * Hides the soft keyboard for whichever view in the dialog holds focus, then dismisses it;
   * callers must ensure removeDialog is non-null.
   */
  public final void dismissRemoveDialog() {
    final var window = removeDialog.getWindow();

    // dismiss keyboard
    if (window != null) {
      View view = window.getCurrentFocus();

      if (view != null) {
        view = view.findFocus();
        activity.hideSoftInputFromWindow(view);
      }
    }

    removeDialog.dismiss();
  }

  public final void notifyFavoritesChanged() {
    // Does nothing unless the fragment is added. Otherwise it notifies content observers of the
    // favorites URI, then reloads the categories of the verse tap menu if that fragment is
    // present.
    if (isAdded()) {
      final var cr = context.getContentResolver();
      cr.notifyChange(new Uri.Builder().authority("org.zendalin.blb.ContentProvider")
        .scheme("sqlite").path("\"org.zendalin.blb/Favorites")
        .build(), null);

      // Refresh the categories of an open verse menu
      final var dialog = (VerseTapMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");

      if (dialog != null) {
        VerseTapMenuFragment.loadCategories();
      }
    }
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args) {
    return new ContentCursorLoader(context, 1);
  }

  @Override
  public final void onLoaderReset(Loader loader) {
    // Clears the adapter's list when the loader's data is released.
    adapter.setItemList(null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onLoadFinished(Loader loader, Object data) {
    final var tableCursor = (Cursor) data;

    HashMap<String, String> hmOfValues;
    Pair hmDatum;
    Object dc;

    // Cleared first so a reload replaces rows rather than appending them.
    this.categories.clear();

    if (tableCursor.moveToFirst()) {
      do {
        hmOfValues = new HashMap<>();

        dc = tableCursor.getString(tableCursor.getColumnIndexOrThrow("cCount"));
        hmOfValues.put("cCount", (String) dc);

        dc = tableCursor.getString(tableCursor.getColumnIndexOrThrow("categoryName"));
        hmOfValues.put("categoryName", (String) dc);

        dc = tableCursor.getString(tableCursor.getColumnIndexOrThrow("displayOrder"));
        hmOfValues.put("displayOrder", (String) dc);

        // _id is read as a string and parsed into a Long, which showRemoveDialog later unboxes as
        // the category id.
        hmDatum = new Pair(Long.valueOf(tableCursor.getString(tableCursor.getColumnIndexOrThrow("_id"))), hmOfValues);

        categories.add(hmDatum);
      } while (tableCursor.moveToNext());
    }

    adapter.setItemList(categories);
  }
}
