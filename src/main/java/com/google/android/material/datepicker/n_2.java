/*
 * Carries out a click according to mode: opening a new screen, jumping the Bible view to a
 * chapter, playing or linking media, showing a row's popup menu, or building an add or clear
 * dialog. Most row clicks get their data from the view's tag, either read directly or found
 * through rowTag. New screens go through open, which replaces the main content and pushes a
 * back-stack entry named by the same tag. The add dialogs share nameField for their one-line input
 * and keep the created dialog on the owning fragment.
 */
package com.google.android.material.datepicker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.Player;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.reader.ActionMenuClickListener;
import app.reader.AuthorAudioFragment;
import app.reader.AuthorListAdapter;
import app.reader.BibleGroupAdapter;
import app.reader.BookNavAdapter;
import app.reader.ChapterGridAdapter;
import app.reader.ChapterGridHolder;
import app.reader.ChildViewHolder;
import app.reader.CommAdapter;
import app.reader.CommentaryAuthorFragment;
import app.reader.CommentaryFragment;
import app.reader.DailyReadingFragment;
import app.reader.DialogActionListener;
import app.reader.DialogClickListener;
import app.reader.DialogClickListener2;
import app.reader.DialogNegativeListener;
import app.reader.FavoritesCategoriesFragment;
import app.reader.HighlightCategoriesFragment;
import app.reader.HighlightCategoryClickListener;
import app.reader.HistoryFragment;
import app.reader.ItemHolder;
import app.reader.ItemView;
import app.reader.ItemViewRefs;
import app.reader.MyNotesFragment;
import app.reader.NoteEditorFragment;
import app.reader.NotebookCancelListener;
import app.reader.NotebookListFragment;
import app.reader.NotesAdapter;
import app.reader.QuickNavFragment2;
import app.reader.RowHolder;
import app.reader.ScriptureListAdapter;
import app.reader.VerseLocation;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * Click listener of list rows and screen buttons. mode picks the owner's type: 11 BookNavAdapter,
 * 12 ChapterGridAdapter, 13 and 16 CommAdapter, 14 CommentaryAuthorFragment, 15 AuthorListAdapter,
 * 17 BibleGroupAdapter, 18 DailyReadingFragment, 19 and 21 ScriptureListAdapter, 20
 * FavoritesCategoriesFragment, 22 HighlightCategoriesFragment, 23 HighlightCategoryClickListener,
 * 24 HistoryFragment, 25 NotebookListFragment, 26 NotesAdapter, 27 NoteEditorFragment, 28
 * MyNotesFragment.
 */
public final class n_2 implements View.OnClickListener {
    /**
     * Any mode outside 11–27 runs the MyNotesFragment branch; owner must be the type the mode
     * names or its cast throws ClassCastException.
     */
    public final int mode;
    public final Object owner;

    public n_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The row holder is the tag of the clicked view or of the nearest parent that has one.
     */
    public static Object rowTag(View view) {
        // If no view up the chain has a tag, the loop runs off the top of the view tree and ends
        // in an exception rather than returning null.
        while (view.getTag() == null) {
            view = (View) view.getParent();
        }
        return view.getTag();
    }

    /**
     * Shows fragment in the main content under tag, with Back returning to the current screen.
     */
    public static void open(BibleReaderActivity activity, Fragment fragment, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is now in blank_maincontent, and addToBackStack
        // records that change so popping it brings the earlier fragment back.
        transaction.replace(R.id.blank_maincontent, fragment, tag);
        transaction.addToBackStack(tag);
        // commit only schedules the transaction; the new fragment is attached on a later
        // main-thread pass, not before open returns.
        transaction.commit();
    }

    /**
     * One-line name field of the add-category and add-notebook dialogs.
     */
    public static EditText nameField(BibleReaderActivity activity, int hint) {
        EditText editText = new EditText(activity);
        // The theme's mainTextColor is read here, falling back to the given default when the theme
        // does not define it.
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{R.attr.mainTextColor});
        int color = attributes.getColor(0, -16777216);
        // The colour is read before recycle because the TypedArray must not be used after it is
        // returned.
        attributes.recycle();
        editText.setHint(hint);
        editText.setTextColor(color);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The keyboard is shown and focus given to the field as it is built, so the name can be
        // typed as soon as the dialog appears.
        activity.showKeyboard();
        editText.requestFocus();
        return editText;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 11: {
                BookNavAdapter adapter = (BookNavAdapter) this.owner;
                Bundle args = new Bundle();
                // The row's adapter position is passed as BOOKNUM to the chapters screen.
                args.putInt("BOOKNUM", ((ItemHolder) rowTag(v)).position);
                QuickNavFragment2 fragment = new QuickNavFragment2();
                fragment.setArguments(args);
                open(adapter.owner.activity, fragment, "QUICKNAV_CHAPTERS");
                return;
            }
            case 12: {
                ChapterGridAdapter adapter = (ChapterGridAdapter) this.owner;
                ChapterGridHolder holder = (ChapterGridHolder) rowTag(v);
                FragmentManager fm = adapter.host.activity.getSupportFragmentManager();
                BibleView bibleView = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");
                // Both the start and the end of the jump are this location's verse id.
                VerseLocation location = new VerseLocation(holder.book, holder.chapter);
                // When no fragment is found under BIBLE_VIEW, no jump happens, but the back stack
                // is still cleared.
                if (bibleView != null) {
                    bibleView.goToReference(location.verse, location.verse);
                }
                // The quick navigation screens are all on the back stack above the Bible view.
                for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
                    fm.popBackStack();
                }
                return;
            }
            case 13: {
                CommAdapter adapter = (CommAdapter) this.owner;
                CommentaryAuthorFragment authorFragment = (CommentaryAuthorFragment) adapter.owner;
                // top and width carry the commentary and section ids of the row.
                ItemViewRefs refs = (ItemViewRefs) v.getTag();
                Bundle args = new Bundle();
                // Author name and id are read from static fields of CommentaryAuthorFragment, not
                // from the adapter's owner instance.
                args.putString("AUTHOR_NAME", CommentaryAuthorFragment.author.text);
                args.putInt("AUTHOR_ID", CommentaryAuthorFragment.authorId);
                args.putInt("COMM_ID", refs.top);
                args.putInt("SECTION_ID", refs.width);
                AuthorAudioFragment fragment = new AuthorAudioFragment();
                fragment.setArguments(args);
                open(authorFragment.activity, fragment, "COMM_AUTHOR_AUDIO_VIEW");
                return;
            }
            case 14:
                ((CommentaryAuthorFragment) this.owner).openSection((ChildViewHolder) v.getTag());
                return;
            case 15: {
                AuthorListAdapter adapter = (AuthorListAdapter) this.owner;
                RowHolder holder = (RowHolder) v.getTag();
                CommentaryFragment list = adapter.owner;
                // Kept so the author list opens at the same place on return.
                CommentaryFragment.savedPosition = list.listView.getFirstVisiblePosition();
                View first = list.listView.getChildAt(0);
                // Without a first child the offset is stored as 0; otherwise it is that row's top
                // in pixels, which can be negative when the row is partly scrolled off.
                CommentaryFragment.savedOffset = first == null ? 0 : first.getTop();
                // viewMode 2 selects the audio screen and any other value the text screen; the
                // same name serves as the SCREEN_NAME argument and as the fragment and back-stack
                // tag.
                String screen = CommentaryFragment.viewMode == 2 ? "AUDIO_COMM_AUTHOR_VIEW" : "TEXT_COMM_AUTHOR_VIEW";
                Bundle args = new Bundle();
                // The holder's rowIndex and columnIndex are passed on as the author id and the
                // language id.
                args.putInt("AUTHOR_ID", holder.rowIndex);
                args.putInt("LANGUAGE_ID", holder.columnIndex);
                args.putString("SCREEN_NAME", screen);
                CommentaryAuthorFragment fragment = new CommentaryAuthorFragment();
                fragment.setArguments(args);
                open(adapter.activity, fragment, screen);
                return;
            }
            case 16: {
                CommAdapter adapter = (CommAdapter) this.owner;
                AuthorAudioFragment fragment = (AuthorAudioFragment) adapter.owner;
                // index is the row's position in the queue, label its video id.
                ItemView holder = (ItemView) v.getTag();
                // A row with a label is opened through the vnd.youtube scheme; if no app handles
                // it, startActivity throws ActivityNotFoundException.
                if (holder.label != null) {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + holder.label)));
                } else {
                    Player player = fragment.readerActivity.audioPlayer;
                    // seekTo with a media item index and position 0 starts that item from its
                    // beginning, and play resumes playback.
                    player.seekTo(holder.index, 0L);
                    player.play();
                }
                return;
            }
            case 17:
                ((BibleGroupAdapter) this.owner).owner.openSection((ChildViewHolder) v.getTag());
                return;
            case 18:
                ((SlidingUpPanelLayout) ((DailyReadingFragment) this.owner).viewBinding.viewF).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            case 19:
            case 21: {
                ScriptureListAdapter adapter = (ScriptureListAdapter) this.owner;
                // A new popup is built on every click and stored on the adapter, replacing any
                // earlier one.
                adapter.contextMenu = new PopupMenu(adapter.context, v);
                adapter.contextMenu.getMenuInflater().inflate(this.mode == 19 ? R.menu.fav_content_more : R.menu.highlight_content_more, adapter.contextMenu.getMenu());
                // Mode 19 pairs the favourites menu with action code 0 and mode 21 the highlights
                // menu with code 2; the row's tag is found through rowTag.
                adapter.contextMenu.setOnMenuItemClickListener(new ActionMenuClickListener(adapter, this.mode == 19 ? 0 : 2, rowTag(v)));
                adapter.contextMenu.show();
                return;
            }
            case 20: {
                FavoritesCategoriesFragment fragment = (FavoritesCategoriesFragment) this.owner;
                EditText editText = nameField(fragment.activity, R.string.favorites_cat_new_name);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle("New Category");
                builder.setView(editText);
                // DialogClickListener2 is given the name field, so the typed text can be read when
                // Add is pressed.
                builder.setPositiveButton("Add", new DialogClickListener2(fragment, editText, 1));
                builder.setNegativeButton("Cancel", new DialogNegativeListener(fragment, 0));
                fragment.removeDialog = builder.create();
                // A tap outside the dialog does not close it.
                fragment.removeDialog.setCanceledOnTouchOutside(false);
                fragment.removeDialog.show();
                return;
            }
            case 22:
                ((HighlightCategoriesFragment) this.owner).showHighlightEditor(null, 0, 0L);
                return;
            case 23:
                ((HighlightCategoryClickListener) this.owner).openHighlightEntries(v);
                return;
            case 24: {
                HistoryFragment fragment = (HistoryFragment) this.owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle("Clear History?");
                builder.setMessage("Permanently remove all history?");
                // History is cleared only if Remove is pressed, through DialogActionListener with
                // code 4 and this fragment; the Cancel listener carries 0.
                builder.setPositiveButton(R.string.remove, new DialogActionListener(4, fragment));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                fragment.dialog = builder.create();
                fragment.dialog.show();
                return;
            }
            case 25: {
                NotebookListFragment fragment = (NotebookListFragment) this.owner;
                EditText editText = nameField(fragment.activity, R.string.notebook_new_name);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle("New Notebook");
                builder.setView(editText);
                // Built in the same steps as the category dialog in mode 20, but the Add listener
                // gets code 4 and Cancel goes through NotebookCancelListener.
                builder.setPositiveButton("Add", new DialogClickListener2(fragment, editText, 4));
                builder.setNegativeButton("Cancel", new NotebookCancelListener(fragment, 0));
                fragment.dialog = builder.create();
                fragment.dialog.setCanceledOnTouchOutside(false);
                fragment.dialog.show();
                return;
            }
            case 26: {
                NotesAdapter adapter = (NotesAdapter) this.owner;
                // As in modes 19 and 21, a fresh popup is built per click and kept on the adapter,
                // here with action code 4.
                adapter.popupMenu = new PopupMenu(adapter.context, v);
                adapter.popupMenu.getMenuInflater().inflate(R.menu.notes_content_more, adapter.popupMenu.getMenu());
                adapter.popupMenu.setOnMenuItemClickListener(new ActionMenuClickListener(adapter, 4, rowTag(v)));
                adapter.popupMenu.show();
                return;
            }
            case 27:
                ((NoteEditorFragment) this.owner).checkAndSave();
                return;
            default: {
                MyNotesFragment fragment = (MyNotesFragment) this.owner;
                // No NOTEID, so the editor starts a new note in this notebook.
                Bundle args = new Bundle();
                // notebookId is a static field of MyNotesFragment, read from the class rather than
                // from this instance, while bibleId comes from the fragment itself.
                args.putLong("NOTEBOOK_ID", MyNotesFragment.notebookId);
                args.putInt("BIBLE_ID", fragment.bibleId);
                NoteEditorFragment noteFragment = new NoteEditorFragment();
                noteFragment.setArguments(args);
                open(fragment.activity, noteFragment, "MY_NOTES_EDIT_VIEW");
                return;
            }
        }
    }
}
