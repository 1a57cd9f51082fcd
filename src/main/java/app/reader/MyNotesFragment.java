/*
 * Lists the notes of one notebook, chosen by the NOTEBOOK_ID argument. onCreate stores that id and
 * the notes database in static fields and reads every notebook to learn the current one's name and
 * the others' ids and names; this has to happen before the loader started in onActivityCreated
 * runs, since NotesLoader reads those statics. onLoadFinished wraps the loaded rows in a new
 * NotesAdapter and swaps it into the list. onPause dismisses the adapter's popup menu and any open
 * dialog.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class MyNotesFragment extends androidx.fragment.app.Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * These statics are read by NotesLoader; each onCreate overwrites them, so the latest
     * fragment's values win.
     */
    public static long notebookId;
    public static String notebookName;
    public static BibleDatabase notesDb;
    public long[] notebookIds;
    public ListView listView;
    public int bibleId;
    public BibleReaderActivity activity;
    public NotesAdapter adapter = null;
    public AlertDialog dialog = null;
    public Context appContext;
    public MyNotesFragment thisFragment;
    public AlertDialog.Builder dialogBuilder=null;
    public CharSequence[] notebookNames;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisFragment = this;
        activity = (BibleReaderActivity) getActivity();
        appContext = activity.getApplicationContext();
        notesDb = BibleDatabase.getInstance(appContext,"notes");
        // getArguments() must be non-null; missing keys default to 0.
        notebookId=getArguments().getLong("NOTEBOOK_ID",0);
        bibleId = getArguments().getInt("BIBLE_ID",0);
        BibleDatabase db=notesDb;
        int curPosition=0;
        Cursor cursor;

        db.ensureOpen();

        // Returns one row per notebook in displayOrder, each with its note count as cCount.
        cursor = db.database.rawQuery("SELECT _id, notebook_name, displayOrder, (SELECT count(_id) FROM notes WHERE notebook_id = nb._id) cCount FROM notebooks nb ORDER by displayOrder",null);
        // every notebook except the current one is a move target
        notebookNames = new CharSequence[cursor.getCount()-1];
        // Sized for every row but one, so exactly one row must match notebookId for the fill to
        // fit.
        notebookIds = new long[cursor.getCount()-1];
        if (cursor.moveToFirst()){
            do {
                String nbName=cursor.getString(cursor.getColumnIndexOrThrow("notebook_name"));
                long nbId=cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                if(notebookId!=nbId) {
                    notebookIds[curPosition] = nbId;
                    notebookNames[curPosition++] = nbName;
                }else
                    notebookName = nbName;
            }while(cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewTmp = inflater.inflate(R.layout.my_notes_main, container, false);

        // The bar title is the name found in onCreate.
        activity.buildActionBar(R.drawable.ic_mynotes_2_300, notebookName, R.drawable.ic_left_arrow);
        viewTmp.findViewById(R.id.addNewNote).setOnClickListener(new com.google.android.material.datepicker.n_2(28,this));

        return viewTmp;
    }

    @Override
    public final void onPause() {
        // adapter stays null until the first load finishes, hence the check.
        if (adapter != null) {
            PopupMenu popupMenu = adapter.popupMenu;

            if (popupMenu != null)
                adapter.popupMenu.dismiss();
        }
        if(dialog!=null)
            dialog.dismiss();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = activity.getAnalytics();
        // The same bundle names the screen for both events.
        Bundle bundle = app.util.BundleFactory.of(FirebaseAnalytics.Param.SCREEN_NAME,"MY_NOTES_VIEW",FirebaseAnalytics.Param.SCREEN_CLASS,"MY_NOTES_VIEW");

        mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
        mFirebaseAnalytics.logEvent("MY_NOTES_VIEW", bundle);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) activity.findViewById(R.id.my_notes_list_main);
        listView.setEmptyView(activity.findViewById(android.R.id.empty));
        // adapter is still null here; the loaded one replaces it in onLoadFinished.
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setDividerHeight(4);
        listView.setOnItemClickListener(new ListItemClickHandler(4,this));
        // NotesLoader does not start itself, so forceLoad() is needed for loadInBackground to run.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

    public final void removeNoteAt(int position) {
        // Removes the row's ContentValues from the adapter and refreshes the list;
        // VerseTapMenuFragment.loadNotebooks() runs only while a VERSE_TAP_MENU fragment exists.
        adapter.remove((ContentValues) adapter.notes.get(position));
        adapter.notifyDataSetChanged();

        if ((VerseTapMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU") != null)
            VerseTapMenuFragment.loadNotebooks();
    }

    @Override
    public final androidx.loader.content.Loader onCreateLoader(int loaderId, Bundle args) {
        return new NotesLoader(appContext);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {}

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object o) {
        ArrayList<ContentValues> posts = (ArrayList<ContentValues>) o;
        // A fresh adapter is built on each load; notebookNames.length tells it how many other
        // notebooks exist.
        adapter = new NotesAdapter(thisFragment,activity, posts, notebookNames.length);
        activity.findViewById(R.id.emptyList).setVisibility(View.GONE);
        // With no notes only the empty-state view is shown; otherwise the list is shown.
        if (adapter.isEmpty()) {
            activity.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.my_notes_list_main).setVisibility(View.GONE);
        } else
            activity.findViewById(R.id.my_notes_list_main).setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }
}
