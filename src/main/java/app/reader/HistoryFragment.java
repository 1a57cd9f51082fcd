/*
 * Shows the reading history as a list under a header that holds a button and instructions.
 * onCreate caches the activity, the app context and the shared history database. onCreateView
 * inflates the list and header, fails fast if a required view is missing, and wires the item,
 * long-press and button handlers. onActivityCreated starts loader 0. When its DataLoader finishes,
 * onLoadFinished swaps in a new HistoryAdapter. onPause dismisses any open dialog after hiding its
 * keyboard, and onResume refreshes the activity UI and logs screen analytics.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class HistoryFragment extends androidx.fragment.app.Fragment
    implements androidx.loader.app.LoaderManager.LoaderCallbacks {
  /**
   * Static, so it is shared by every instance and reassigned on each onCreate.
   */
  public static BibleDatabase historyDb;
  public Context context;
  public ListView listView;
  public BibleReaderActivity activity;
  /**
   * Stays null until the first load finishes, so the list set up in onCreateView may start without
   * data.
   */
  public HistoryAdapter adapter = null;
  public AlertDialog dialog = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (BibleReaderActivity) getActivity();
    context = activity.getApplicationContext();
    historyDb = BibleDatabase.getInstance(context, "history");
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    activity.createActionBar(R.drawable.ic_history_300, R.drawable.ic_home, R.string.my_history);
    View view = inflater.inflate(R.layout.simple_listview_main, container, false);
    ListView list =
        (ListView) com.google.android.gms.internal.measurement.c4_2.w(view, R.id.list_main);
    // A null lookup throws NullPointerException naming the missing resource.
    if (list == null) {
      String resourceName = view.getResources().getResourceName(R.id.list_main);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    ConstraintLayout layout = (ConstraintLayout) view;
    View headerView = inflater.inflate(R.layout.history_header, container, false);
    // missingId records which header lookup failed so the final exception names it. It moves to
    // history_instructions once the button is found.
    int missingId = R.id.history_button;
    Button historyButton =
        (Button) com.google.android.gms.internal.measurement.c4_2.w(headerView, R.id.history_button);
    if (historyButton != null) {
      missingId = R.id.history_instructions;
      if ((TextView) com.google.android.gms.internal.measurement.c4_2.w(
              headerView, R.id.history_instructions)
          != null) {
        LinearLayout header = (LinearLayout) headerView;
        this.listView = list;
        list.setAdapter(this.adapter);
        // The header has no data and passes false, so it cannot be selected.
        this.listView.addHeaderView(header, null, false);
        // A value of 1 is ListView single-choice mode.
        this.listView.setChoiceMode(1);
        this.listView.setClickable(true);
        this.listView.setDividerHeight(4);
        this.listView.setOnItemClickListener(new ListItemClickHandler(3, this));
        this.listView.setOnItemLongClickListener(new EntryLongClickListener(1, this));
        historyButton.setOnClickListener(
            new com.google.android.material.datepicker.n_2(24, this));
        return layout;
      }
    }
    String resourceName = headerView.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public final void onPause() {
    // The focused view inside the dialog gives the window token for hiding the soft keyboard, and
    // this happens before the dialog is dismissed.
    if (this.dialog != null) {
      View focusedView =
          this.dialog.getWindow() != null ? this.dialog.getWindow().getCurrentFocus() : null;
      if (focusedView != null) {
        this.activity.hideSoftInputFromWindow(focusedView.findFocus());
      }
      this.dialog.dismiss();
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    this.activity.refreshUi();
    FirebaseAnalytics firebaseAnalytics = this.activity.getAnalytics();
    // The same bundle is logged under two event names.
    Bundle bundle =
        app.util.BundleFactory.of(
            "screen_name", "HISTORY_VIEW",
            "screen_class", "HISTORY_VIEW");
    firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
    firebaseAnalytics.logEvent("HISTORY_VIEW", bundle);
  }

  @Override
  public final void onActivityCreated(Bundle data) {
    super.onActivityCreated(data);
    // initLoader registers this fragment as the callbacks for id 0, and forceLoad starts the load
    // at once.
    androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
  }

  @Override
  public final androidx.loader.content.Loader onCreateLoader(int loaderId, Bundle args) {
    // Ignores the id and args; every request gets a DataLoader built with 3.
    return new DataLoader(this.context, 3);
  }

  @Override
  public final void onLoaderReset(androidx.loader.content.Loader loader) {}

  @Override
  public final void onLoadFinished(androidx.loader.content.Loader loader, Object result) {
    // The result must be an ArrayList. A fresh adapter replaces the old one on each finished load.
    ArrayList historyData = (ArrayList) result;
    this.adapter = new HistoryAdapter(this.activity, historyData);
    this.listView.setAdapter(this.adapter);
  }
}
