/*
 * A fragment screen that edits one note. onCreate reads the note, notebook and verse ids from the
 * arguments and either builds a default title from the verse or loads the stored note.
 * onCreateView fills the title and body fields, turns the action bar's navigation icon into the
 * save button and, if autosave is enabled, posts a delayed task that onDestroy removes.
 * checkAndSave saves only when both the title and the body have text. It then refreshes the
 * notebook listings and pops the back stack; otherwise it shows a dialog asking whether to leave
 * without saving.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.binding.AudioTitleViews;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;
import app.util.BundleFactory;

/**
 * Fragment used to edit a note.
 */
public class NoteEditorFragment extends androidx.fragment.app.Fragment {

    public NotesStore nStore;

    /**
     * A value of 0 or less means the note has not been stored yet; saveNote replaces it with the
     * id returned by addNote, so later saves update the same row.
     */
    public long nId;
    public long nbId;
    /**
     * A positive verse id gives a new note its default title and is stored with the note.
     */
    public int bId;
    public String nb_name;
    public String nTitle;
    public String nBody;

    public EditText titleEdit;
    public EditText bodyEdit;
    public Context context;
    public BibleReaderActivity activity;

    // autosave
    public final Handler handler = new Handler();
    /**
     * Set in onCreate from the NOTES_AUTOSAVE preference, which defaults to true.
     */
    public boolean saveEnabled = true;
    /**
     * Posted once from onCreateView and removed in onDestroy.
     */
    public final androidx.activity.k_2 saveRunnable = new androidx.activity.k_2(28, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        activity = (BibleReaderActivity) getActivity();
        context = activity.getApplicationContext();
        // The notes database is used here only for reading the note and the notebook name.
        BibleDatabase store = BibleDatabase.getInstance(context, "notes");
        nStore = new NotesStore(context);

        // autosave preference
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        saveEnabled = sharedPref.getBoolean("NOTES_AUTOSAVE", true);

        // read arguments
        BaseBundle args = this.getArguments();
        // Defaults when an argument is absent: note id -1, which means a new note, and notebook
        // and verse id 0.
        nId = args.getLong("NOTEID", -1);
        nbId = args.getLong("NOTEBOOK_ID", 0);
        bId = args.getInt("BIBLE_ID", 0);
        nb_name = store.getNotebookName(nbId);
        nTitle = ""; nBody = "";

        // For a verse whose location gives book "John", chapter 3 and verse 16, the default title
        // becomes "Notes on John 3:16".
        if (bId > 0) {
            VerseLocation loc = new VerseLocation(bId);
            nTitle = "Notes on " + loc.bookTitle + " " + loc.chapterOffset + ":" + loc.verseInChapter;
        }

        // An existing note overrides the arguments: its own notebook, verse, title and body
        // replace them, and the notebook name is looked up again.
        if (nId > 0) {
            Cursor cursor = store.getNoteById(nId);
            if (cursor.moveToFirst()) {
                nbId = cursor.getLong(cursor.getColumnIndexOrThrow("notebook_id"));
                bId = cursor.getInt(cursor.getColumnIndexOrThrow("bibleID"));
                nTitle = cursor.getString(cursor.getColumnIndexOrThrow("noteTitle"));
                nBody = cursor.getString(cursor.getColumnIndexOrThrow("noteData"));
                nb_name = store.getNotebookName(nbId);
            }
            // Closed even when no row matched, in which case the argument values stay in place.
            cursor.close();
        }

        // custom back button behaviour
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.j0(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {

        // inflate the note_edit widget
        View root = inflater.inflate(R.layout.note_edit, view, false);

        // The action bar's navigation icon is used as the save button below.
        AudioTitleViews tb = activity.createActionBar(R.drawable.ic_mynotes_2_300, R.drawable.ic_check_300, R.string.edit_note);
        ScrollView bodyScroller = root.findViewById(R.id.bodyScroller);
        bodyScroller.setSmoothScrollingEnabled(true);

        // other widgets from layout
        titleEdit = root.findViewById(R.id.notesTitle);
        bodyEdit = root.findViewById(R.id.body);
        ((TextView) root.findViewById(R.id.notebook)).setText(nb_name);

        titleEdit.setText(nTitle);
        bodyEdit.setText(nBody);

        ImageView saveButton = (ImageView) tb.navigationIcon;
        // The save button's click handler gets this fragment as its second argument.
        saveButton.setOnClickListener(new com.google.android.material.datepicker.n_2(27, this));

        // autosave after a minute
        if (saveEnabled) handler.postDelayed(saveRunnable, 60000);

        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the pending task keeps the delayed save from running after the fragment is
        // destroyed.
        handler.removeCallbacks(saveRunnable);
    }

    @Override
    public final void onPause() {
        // The keyboard is hidden while the body field is still attached, before the fragment
        // pauses.
        activity.hideSoftInputFromWindow(bodyEdit);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        FirebaseAnalytics analytics = activity.getAnalytics();
        Bundle analyticsBundle = BundleFactory.of(
            "screen_name", "MY_NOTES_EDIT_VIEW",
            "screen_class", "MY_NOTES_EDIT_VIEW"
        );
        // The same bundle is sent under two event names: a generic screen view and one specific to
        // this screen.
        analytics.logEvent("SCREEN_VIEW", analyticsBundle);
        analytics.logEvent("MY_NOTES_EDIT_VIEW", analyticsBundle);
    }

    /** Saves the note, adding it when it has no id yet. */
    public final void saveNote(String title, String body){
        // Writes through the static NotesStore.store. The local title and body are updated only
        // after the write returns.
        if(nId > 0) {
            NotesStore.store.updateNote(nId, nbId, bId, title, body);
        }
        else {
            nId = NotesStore.store.addNote(nbId, bId, title, body);
        }
        nBody = body;
        nTitle = title;
    }

    /** Saves the note, or asks for confirmation when the title or the body is empty. */
    public final void checkAndSave() {
        androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

        String body = bodyEdit.getText().toString();
        String title = titleEdit.getText().toString();
        // Both fields must have text. The body check comes second, so if both are empty the dialog
        // shows the empty-body message.
        boolean valid = !title.isEmpty();
        int errorMsg = R.string.note_empty_title_save;

        // Example: title "" with body "x" shows note_empty_title_save, while title "" with body ""
        // shows note_empty_body_save.
        if (body.isEmpty()){
            valid = false;
            errorMsg = R.string.note_empty_body_save;
        }

        if (valid) {
            saveNote(title, body);

            // Notifies observers of the notebooks URI so that notebook lists reload after the
            // save.
            context.getContentResolver().notifyChange(ContentProvider.getNoteBooksUri(), null);

            // update notebook listing
            VerseTapMenuFragment dialog = (VerseTapMenuFragment)fragmentManager.findFragmentByTag("VERSE_TAP_MENU");
            // The notebook list is reloaded only when the verse tap menu is currently in the
            // fragment manager.
            if (dialog != null) VerseTapMenuFragment.loadNotebooks();

            // The editor closes only after a successful save; the invalid branch leaves it open
            // behind the dialog.
            fragmentManager.popBackStack();
        }
        else /* show confirmation modal */ {
            // build an alert dialog with the error as title
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(errorMsg);

            // cancel saving and return to notebook
            activity.hideSoftInputFromWindow(bodyEdit);
            // The positive button gets the fragment manager, and the negative button gets a
            // listener built only from the code 0.
            DialogInterface.OnClickListener listener = new DialogActionListener(5, fragmentManager);
            builder.setPositiveButton(R.string.note_cancel_save, listener);

            DialogInterface.OnClickListener dlgListener = new DialogClickListener(0);
            builder.setNegativeButton(R.string.cancel, dlgListener);

            builder.create().show();
        }
    }
}
