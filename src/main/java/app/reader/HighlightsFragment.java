/*
 * Shows the verses filed under one highlight, chosen by the HIGHLIGHTID argument. onCreate reads
 * preferences and the highlights table, keeping the current highlight's name and the ids and names
 * of all the others. onCreateView inflates and checks the layout, wires the list and the fill-in
 * switch, and logs a screen view. onActivityCreated then starts loader 0, and its result list
 * reaches onLoadFinished, which builds the ScriptureListAdapter and switches between the empty
 * view and the list. The static fields are shared by every instance and are overwritten by each
 * onCreate.
 */
package app.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.util.BundleFactory;
import binding.HighlightsMainLayout;
import app.listeners.CheckedChangeListener;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.loader.app.LoaderManager;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class HighlightsFragment extends androidx.fragment.app.Fragment implements LoaderCallbacks {

  public LinearLayout headerLayout;
  public ListView listView;
  public SwitchMaterial fillInSwitch;
  public AlertDialog dialog;
  public ScriptureListAdapter adapter = null;
  public BibleReaderActivity activity;
  public HighlightsMainLayout binding;
  public Context appContext;
  public HighlightsFragment self;
  /**
   * Names of the other highlights, parallel to highlightIds and in displayOrder; its length is
   * passed to the adapter.
   */
  public CharSequence[] highlightNames;
  public long[] highlightIds;

  public static String highlightName;
  public static long highlightId;
  public static BibleDatabase database;
  public static boolean subscribed;
  public static boolean darkTheme;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    self = this;
    activity = (BibleReaderActivity) getActivity();
    appContext = activity.getApplicationContext();
    subscribed = activity.isSubscribed();
    database = BibleDatabase.getInstance(appContext, "highlights");
    highlightId = getArguments().getLong("HIGHLIGHTID");

    SharedPreferences myPreferences =
        PreferenceManager.getDefaultSharedPreferences(appContext);
    darkTheme = myPreferences.getBoolean("DARK_THEME", false);

    // Local copy of the static database; ensureOpen is called on it before the query is issued on
    // its wrapped database.
    BibleDatabase database = HighlightsFragment.database;
    database.ensureOpen();
    // cCount is a correlated count of h_entries rows for each highlight. Rows come back in
    // displayOrder, which sets the order of highlightNames and highlightIds.
    Cursor data = database.database.rawQuery(
        "SELECT _id, h_name, h_red, h_green, h_blue, h_alpha, displayOrder, (SELECT count(_id) "
            + "FROM" + " h_entries WHERE highlight_id = nb._id) cCount FROM highlights nb ORDER "
            + "by displayOrder", null);
    // Every highlight except the one being shown
    highlightNames = new CharSequence[data.getCount() - 1];
    // The arrays get count minus one slots, so exactly one row is expected to match highlightId.
    // For example, 4 highlights with id 7 current give 3 slots for the other three.
    highlightIds = new long[data.getCount() - 1];
    int i = 0;

    if (data.moveToFirst()) {
      do {
        String name = data.getString(data.getColumnIndexOrThrow("h_name"));
        long id = data.getLong(data.getColumnIndexOrThrow("_id"));

        // The matching row is left out of the arrays and only supplies the title that onCreateView
        // shows.
        if (HighlightsFragment.highlightId != id) {
          highlightIds[i] = id;
          highlightNames[i] = name;
          i++;
        } else {
          highlightName = name;
        }
      } while (data.moveToNext());
    }
    data.close();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity.buildActionBar(R.drawable.ic_highlight_3_300, highlightName,
        R.drawable.ic_left_arrow);
    View mySelf = inflater.inflate(R.layout.my_highlights_main, container, false);
    // id always names the view being looked up. When a lookup returns null, the nested checks stop
    // at that view and the exception below reports it.
    int id = R.id.emptyList;
    TextView emptyView = (TextView) c4_2.w(mySelf, R.id.emptyList);

    if (emptyView != null) {
      id = R.id.highlight_list_main;
      ListView highlightsMainList = (ListView) c4_2.w(mySelf, R.id.highlight_list_main);
      if (highlightsMainList != null) {
        id = R.id.highlights_header;
        LinearLayout highlightsMainHeader = (LinearLayout) c4_2.w(mySelf, R.id.highlights_header);
        if (highlightsMainHeader != null) {
          id = R.id.highlights_header_instructions;
          TextView headerInstructions =
              (TextView) c4_2.w(mySelf, R.id.highlights_header_instructions);
          if (headerInstructions != null) {
            id = R.id.highlights_header_switch;
            SwitchMaterial headerOption = (SwitchMaterial) c4_2.w(mySelf, R.id.highlights_header_switch);
            if (headerOption != null) {
              this.binding = new HighlightsMainLayout((LinearLayout) mySelf, emptyView, highlightsMainList, highlightsMainHeader, headerOption);
              HighlightsMainLayout binding = this.binding;
              // Uses the same SCRIPTURE_FILLIN key and default true that the adapter reads.
              boolean myFillIn = (PreferenceManager.getDefaultSharedPreferences(activity)).getBoolean("SCRIPTURE_FILLIN", true);
              this.headerLayout = (LinearLayout) binding.providerSets;
              // The header stays hidden until onLoadFinished finds entries.
              this.headerLayout.setVisibility(View.GONE);
              this.listView = (ListView) binding.services;
              // adapter is still null here; onLoadFinished sets the real one.
              this.listView.setAdapter(this.adapter);
              // 1 is ListView.CHOICE_MODE_SINGLE.
              this.listView.setChoiceMode(1);
              this.listView.setClickable(true);
              this.listView.setDividerHeight(4);
              this.listView.setOnItemClickListener(new ListItemClickHandler(2, this));
              this.fillInSwitch = (SwitchMaterial) binding.providers;
              this.fillInSwitch.setChecked(myFillIn);
              this.fillInSwitch.setOnCheckedChangeListener(new CheckedChangeListener(2, this));

              FirebaseAnalytics firebaseAnalytics = activity.getAnalytics();
              // The same bundle is logged under two event names.
              Bundle bundle = BundleFactory.of("screen_name", "HIGHLIGHTS_VIEW", "screen_class", "HIGHLIGHTS_VIEW");
              firebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
              firebaseAnalytics.logEvent("HIGHLIGHTS_VIEW", bundle);
              return (LinearLayout) binding.context;
            }
          }
        }
      }
    }

    // Reached only when a required view is missing.
    String missingId = mySelf.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void onPause() {
    // The popup and the dialog are dismissed before super.onPause, so neither stays on screen past
    // the pause. Either may be null if it was never opened.
    ScriptureListAdapter adapter = this.adapter;
    if (adapter != null) {
      PopupMenu contextMenu = adapter.contextMenu;
      if (contextMenu != null) {
        contextMenu.dismiss();
      }
    }

    Dialog dialog = this.dialog;
    if (dialog != null) {
      dialog.dismiss();
    }

    super.onPause();
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader id 0 with no args. forceLoad asks for a load right away, also when initLoader hands
    // back an existing loader.
    LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
  }

  @Override
  public final Loader onCreateLoader(int loaderId, Bundle args) {
    // Ignores loaderId and args; every call creates a new NarrationTask bound to this fragment's
    // switch.
    return new NarrationTask(activity, appContext, fillInSwitch, 1);
  }

  @Override
  public final void onLoaderReset(Loader loader) {
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data) {
    ArrayList entries = (ArrayList) data;
    // The loader result is taken as an ArrayList of rows. highlightNames.length, the number of
    // other highlights, goes in as sourceType.
    this.adapter = new ScriptureListAdapter(self, activity, entries, highlightNames.length);

    // An empty result shows emptyList and hides the list and header. The other branch shows the
    // list and header and hides emptyList.
    if (this.adapter.isEmpty()) {
      ((TextView) this.binding.dependencies).setVisibility(View.VISIBLE);
      ((ListView) this.binding.services).setVisibility(View.GONE);
      this.headerLayout.setVisibility(View.GONE);
    } else {
      ((TextView) this.binding.dependencies).setVisibility(View.GONE);
      this.headerLayout.setVisibility(View.VISIBLE);
      ((ListView) this.binding.services).setVisibility(View.VISIBLE);
    }

    // Set after the visibility switch so the list shows the new adapter in either branch.
    this.listView.setAdapter(this.adapter);
  }
}
