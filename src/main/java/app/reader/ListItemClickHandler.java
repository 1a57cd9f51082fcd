/*
 * Handles item taps for five list screens and the verse tap menu. The branch is chosen by the kind
 * fixed at construction, and the owning fragment is cast to the matching type. Each branch reads
 * the row's data from the tapped view's tag, so the list adapters must store the expected holder
 * type there. Depending on the branch, a tap opens a verse in a BibleViewModal, swaps the main
 * content area through the fragment manager, toggles multi-selection on the backup list, or runs a
 * verse tap menu action and logs it to analytics.
 */
package app.reader;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.RangeAction;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import app.listeners.ActionDispatcher;
import app.util.BundleFactory;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import org.zendalin.blb.VerseTapViewFragment;

public final class ListItemClickHandler implements AdapterView.OnItemClickListener {
    /**
     * Kind and owner must agree. Kind 0 expects a BackupFragment, 1 a FavoritesFragment, 2 a
     * HighlightsFragment, 3 a HistoryFragment, 4 a MyNotesFragment, 5 an AdvancedSearchFragment,
     * and any other value a VerseTapMenuFragment. A mismatch fails with ClassCastException on the
     * first tap.
     */
    public final int kind;
    public final Fragment owner;

    public ListItemClickHandler(int kind, Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                // In the backup list, BackupInfo.autoBackup serves as the row's selected flag and
                // selectedIndex counts the selected rows. A tap on a selected row deselects it. A
                // tap on an unselected row selects it only while the count is above zero;
                // otherwise the tap opens the pending-backup dialog.
                BackupFragment backupFragment = (BackupFragment) this.owner;
                BackupInfo b = (BackupInfo) backupFragment.backups.get(position);
                // The row's holder is used only as an argument to the dialog's dismiss listener.
                BibleItemViewHolder v = ((BibleItemViewHolder) view.getTag());
                if (b.autoBackup) {
                    // The check mark turns from face-on (0°) to edge-on (-90°) over 125 ms to show
                    // deselection; selecting a row runs the reverse turn.
                    view.findViewById(R.id.ls_check).setRotationY(0f);
                    view.findViewById(R.id.ls_check).animate().rotationY(-90f).setDuration(125).start();
                    b.autoBackup = false;
                    backupFragment.selectedIndex -= 1;
                    // Once the count drops to zero or below, selection mode ends: the toolbar
                    // buttons are swapped back and backCallback is disabled.
                    if (backupFragment.selectedIndex <= 0) {
                        backupFragment.binding.iconImage.setVisibility(View.VISIBLE);
                        backupFragment.binding.fourthButton.setVisibility(View.VISIBLE);
                        backupFragment.binding.thirdButton.setVisibility(View.GONE);
                        backupFragment.binding.secondButton.setVisibility(View.GONE);
                        backupFragment.backCallback.setEnabled(false);
                    }
                } else if (backupFragment.selectedIndex > 0) {
                    view.findViewById(R.id.ls_check).setRotationY(-90f);
                    view.findViewById(R.id.ls_check).animate().rotationY(0f).setDuration(125).start();
                    b.autoBackup = true;
                    backupFragment.selectedIndex += 1;
                } else if ((backupFragment.status == 0) && !backupFragment.loading) {
                    int maxWidth = backupFragment.activity.getResources().getDisplayMetrics().widthPixels;
                    int mm = (int) backupFragment.activity.getResources().getDisplayMetrics().density;
                    DialogPlusBuilder actions = DialogPlus.newDialog(backupFragment.activity);
                    actions.setContentHolder(new ViewHolder(R.layout.backup_pending));
                    actions.setGravity(Gravity.CENTER);
                    actions.setCancelable(false);
                    actions.setOnClickListener(new BackupAction(backupFragment, 0));
                    actions.setMargin(40, 60, 40, 40);
                    actions.setContentWidth(Math.min(mm * 450, maxWidth - (mm * 10)));
                    // Not cancelable, so Back and taps outside the dialog don't close it.
                    // Dismissal is handed to ActionDispatcher with code 24 and the tapped row's
                    // holder.
                    actions.setOnDismissListener(new ActionDispatcher(backupFragment, 24, v));
                    DialogPlus dc = actions.create();
                    backupFragment.loading = true;
                    dc.show();
                } else {
                    Log.i("APP_BACKUP", "Unhandled conditional");
                }
                break;
            case 1:
                // Favorites, highlights and search results open the same verse modal. The row's id
                // is turned into a VerseLocation, its verse is passed as all three verse
                // arguments, and a JsBibleBridge for the same version and location is attached.
                // The new modal is not stored.
                FavoritesFragment fragment = (FavoritesFragment) this.owner;
                CommentaryRowHolder viewHolder = (CommentaryRowHolder) view.getTag();
                VerseLocation fromLocation = new VerseLocation(viewHolder.bookId);
                new BibleViewModal(fragment.activity, viewHolder.text, fromLocation.verse, fromLocation.verse, fromLocation.verse, new JsBibleBridge(fragment.activity, viewHolder.text, fromLocation));
                break;
            case 2:
                // Same as favorites, except that the version comes from the highlight row rather
                // than the row text.
                HighlightsFragment highlightsFragment = (HighlightsFragment) this.owner;
                
                HighlightViewHolder2 highlightHolder = (HighlightViewHolder2) view.getTag();
                VerseLocation highlightLocation = new VerseLocation(highlightHolder.highlightId);
                new BibleViewModal(highlightsFragment.activity, highlightHolder.version, highlightLocation.verse, highlightLocation.verse, highlightLocation.verse, new JsBibleBridge(highlightsFragment.activity, highlightHolder.version, highlightLocation));
                break;
            case 3:
                // In the history list, the row's chapter field records which kind of screen was
                // visited, verse holds the Bible id and reference holds a saved link. Kind 1 moves
                // an existing Bible view; kinds 2 to 10 create or reuse the VERSE_TAP_VIEW
                // fragment with a resource type.
                HistoryFragment historyFrag = (HistoryFragment) this.owner;
                HistoryManager hmI = HistoryManager.getInstance(historyFrag.context);
                SearchResultRow tappedItem = (SearchResultRow) view.getTag();
                Fragment frag = null;
                String fragTag = null;
                // Set fragment and fragment tag
                FragmentManager fragMgr = historyFrag.activity.getSupportFragmentManager();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(historyFrag.activity.getApplicationContext());
                // The Bible version saved under BIBLE_VERSION_01, or kjv when none is saved, is
                // passed only to a newly created fragment.
                String bv = prefs.getString("BIBLE_VERSION_01", "kjv");
                Bundle args1 = new Bundle();
                args1.putInt("BIBLE_ID", tappedItem.verse);
                args1.putString("BIBLE_VERSION", bv);
                // History kind maps to resource type as follows: 2 and 3 give 0, 4 gives 1, 5
                // gives 2, 6 and 8 give 3, 7 and 9 give 4, and 10 gives 5. Kinds 3, 8 and 9 also
                // replay the saved link. A new fragment gets it through the HISTORY_CHASE and
                // HISTORY_LINK arguments, and a reused one has loadLink called directly.
                switch (tappedItem.chapter) {
                    case 1:
                        fragTag = "BIBLE_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        // With no Bible view attached, kind 1 does nothing beyond clearing the
                        // back stack below.
                        if (frag != null) {
                            ((BibleView) frag).goToReference(tappedItem.verse, tappedItem.endVerse);
                        }
                        break;
                    case 2:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 0);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 0;
                        }
                        break;
                    case 3:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 0);
                            args1.putBoolean("HISTORY_CHASE", true);
                            args1.putString("HISTORY_LINK", tappedItem.reference);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 0;
                            ((VerseTapViewFragment) frag).loadLink(tappedItem.reference);
                        }
                        break;
                    case 4:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 1);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 1;
                        }
                        break;
                    case 5:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 2);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 2;
                        }
                        break;
                    case 6:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 3);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 3;
                        }
                        break;
                    case 7:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 4);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 4;
                        }
                        break;
                    case 8:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 3);
                            args1.putBoolean("HISTORY_CHASE", true);
                            args1.putString("HISTORY_LINK", tappedItem.reference);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 3;
                            ((VerseTapViewFragment) frag).loadLink(tappedItem.reference);
                        }
                        break;
                    case 9:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 4);
                            args1.putBoolean("HISTORY_CHASE", true);
                            args1.putString("HISTORY_LINK", tappedItem.reference);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 4;
                            ((VerseTapViewFragment) frag).loadLink(tappedItem.reference);
                        }
                        break;
                    case 10:
                        fragTag = "VERSE_TAP_VIEW";
                        frag = fragMgr.findFragmentByTag(fragTag);
                        if (frag == null) {
                            frag = new VerseTapViewFragment();
                            args1.putInt("RESOURCE_TYPE", 5);
                            frag.setArguments(args1);
                        } else {
                            ((VerseTapViewFragment) frag).setBibleId(tappedItem.verse);
                            ((VerseTapViewFragment) frag).resourceType = 5;
                        }
                        break;
                    default:
                }
                // Every back stack entry is popped, so a history tap leaves only its destination
                // on the stack. popBackStack is asynchronous: the pops and the later commit are
                // queued and run in that order.
                FragmentTransaction ft2 = fragMgr.beginTransaction();
                int bsCount = fragMgr.getBackStackEntryCount();
                for (int i2 = bsCount; i2 > 0; i2--) {
                    fragMgr.popBackStack();
                }
                // The Bible view was already moved in place, so only VERSE_TAP_VIEW destinations
                // are swapped into blank_maincontent and recorded on the back stack.
                if (!"BIBLE_VIEW".equals(fragTag)) {
                    ft2.replace(R.id.blank_maincontent, frag, fragTag);
                    ft2.addToBackStack(fragTag);
                    ft2.commit();
                }
                break;
            case 4:
                // In the notes list, a tap opens the editor for the tapped note. The note is
                // identified by the holder's count field and the static notebookId. The list stays
                // on the back stack, so Back returns to it.
                MyNotesFragment listener = (MyNotesFragment) this.owner;
                FragmentManager fm = listener.activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                RowHolder2 rh = (RowHolder2) view.getTag();

                // Open the note editor
                Fragment noteFrag = new NoteEditorFragment();
                Bundle args = new Bundle();
                args.putLong("NOTEBOOK_ID", MyNotesFragment.notebookId);
                args.putLong("NOTEID", rh.count);
                args.putInt("BIBLE_ID", listener.bibleId);
                noteFrag.setArguments(args);
                ft.replace(R.id.blank_maincontent, noteFrag, "MY_NOTES_EDIT_VIEW");
                ft.addToBackStack("MY_NOTES_EDIT_VIEW");
                ft.commit();
                break;
            case 5:
                AdvancedSearchFragment searchFragment = (AdvancedSearchFragment) this.owner;

                NotebookRowViews selectedVerse = (NotebookRowViews) view.getTag();
                VerseLocation searchLocation = new VerseLocation(selectedVerse.rowId);
                new BibleViewModal(searchFragment.activity, AdvancedSearchFragment.bibleVersion, searchLocation.verse, searchLocation.verse, searchLocation.verse, new JsBibleBridge(searchFragment.activity, AdvancedSearchFragment.bibleVersion, searchLocation));
                // The first visible row and its top offset inside the padding are saved in static
                // fields so the results list can be restored at the same scroll point. With no
                // child view the offset is 0. A first row whose top sits at -20 px under 10 px of
                // padding stores -30.
                AdvancedSearchFragment.listScrollPos = searchFragment.resultsList.getFirstVisiblePosition();
                View firstChild = searchFragment.resultsList.getChildAt(0);
                AdvancedSearchFragment.listScrollOffset = (firstChild != null) ? (firstChild.getTop() - searchFragment.resultsList.getPaddingTop()) : 0;
                break;
            default:
                // Only active menu items respond. The item's order value selects the action. -256
                // opens the highlight dialog. Other negative values, except -99 and -100, are
                // commands picked by their title. Zero, positive values, -99 and -100 go to a
                // highlight range action as its argument.
                VerseTapMenuFragment tapMenu = (VerseTapMenuFragment) this.owner;
                if (((ConditionCheck) tapMenu.menuItems.get(position)).isActive()) {
                    MenuItemEntry item = (MenuItemEntry) tapMenu.menuItems.get(position);
                    int m = item.order;
                    int titleRes = item.titleRes;

                    if (m == -256) {
                        // open highlight dialog
                        tapMenu.showHighlightDialog(null, -1, m);
                    } else if ((m < 0) && ((m != -99) && (m != -100))) {
                        // Log the menu action
                        Bundle bundle = BundleFactory.of("screen_name", "VERSE_TAP_MENU",
                            "screen_class", "VERSE_TAP_MENU");
                        tapMenu.analytics.logEvent("SCREEN_VIEW", bundle);
                        Bundle str = new Bundle();
                        // The logged method name is the localized title, upper-cased, with spaces
                        // turned into underscores. A title "Text Commentaries" logs as
                        // TEXT_COMMENTARIES, so the value depends on the device language.
                        str.putString("method", tapMenu.activity.getResources().getString(titleRes).toUpperCase().replaceAll(" ", "_"));
                        tapMenu.analytics.logEvent("VERSE_TAP_MENU", str);

                        // Title resources map to verse tap view types: vt_interlinear 0,
                        // vt_versions 1, vt_tsk 2, vt_text_comms 3, vt_dicts 4 and vt_audio_comms
                        // 5. Audio and dictionaries are not in the order they are tested here.
                        if (titleRes == R.string.vt_interlinear) {
                            tapMenu.openVerseTapView(0);
                        } else if (titleRes == R.string.vt_versions) {
                            tapMenu.openVerseTapView(1);
                        } else if (titleRes == R.string.vt_tsk) {
                            tapMenu.openVerseTapView(2);
                        } else if (titleRes == R.string.vt_text_comms) {
                            tapMenu.openVerseTapView(3);
                        } else if (titleRes == R.string.vt_audio_comms) {
                            tapMenu.openVerseTapView(5);
                        } else if (titleRes == R.string.vt_dicts) {
                            tapMenu.openVerseTapView(4);
                        } else if (titleRes == R.string.vt_notes) {
                            // defaultNoteValues describes the note already attached to this verse,
                            // and an _id of 0 means none. noteCount sums cCount across every entry
                            // in notebookList. With no note, the notebooks screen opens. Otherwise
                            // a popup offers note choices, and its note_choice_previous entry is
                            // removed unless the total is at least two.
                            int noteCount = 0;
                            long existingNoteID = VerseTapMenuFragment.defaultNoteValues.getAsLong("_id");
                            long currentNotebookID = VerseTapMenuFragment.defaultNoteValues.getAsLong("notebook_id");
                            int referenceID = VerseTapMenuFragment.defaultNoteValues.getAsInteger("bibleID");
                            for (Object note : VerseTapMenuFragment.notebookList) {
                                noteCount += ((ContentValues) note).getAsInteger("cCount");
                            }

                            if (existingNoteID == 0) {
                                tapMenu.openMyNotebooks(VerseTapMenuFragment.bibleId);
                            } else {
                                PopupMenu previousMenu = new PopupMenu(tapMenu.activity, view);
                                previousMenu.getMenuInflater().inflate(R.menu.note_choice, previousMenu.getMenu());
                                if (noteCount < 2) {
                                    previousMenu.getMenu().removeItem(R.id.note_choice_previous);
                                }
                                previousMenu.setOnMenuItemClickListener(new NotebookMenuListener(tapMenu, currentNotebookID, existingNoteID, referenceID));
                                previousMenu.show();
                            }
                        } else if (titleRes == R.string.vt_fav) {
                            // The range dialog lets the user pick verses first. Each title is
                            // paired with its own VerseActionListener mode, which acts once a
                            // range is chosen.
                            tapMenu.showRangeDialog(R.string.rangyTitleFavorite, new VerseActionListener(tapMenu, 2));
                        } else if (titleRes == R.string.vt_clip_copy) {
                            tapMenu.showRangeDialog(R.string.rangyButtonCopy, new VerseActionListener(tapMenu, 1));
                        } else if (titleRes == R.string.vt_clip_append) {
                            tapMenu.showRangeDialog(R.string.rangyTitleAppend, new VerseActionListener(tapMenu, 0));
                        } else if (titleRes == R.string.vt_share) {
                            tapMenu.showRangeDialog(R.string.rangyTitleShare, new VerseActionListener(tapMenu, 3));
                        }
                    } else {
                        Bundle bundle = BundleFactory.of("screen_name", "VERSE_TAP_MENU",
                            "screen_class", "VERSE_TAP_MENU");
                        tapMenu.analytics.logEvent("SCREEN_VIEW", bundle);
                        Bundle str = new Bundle();
                        str.putString("method", "HIGHLIGHT_VERSE");
                        tapMenu.analytics.logEvent("VERSE_TAP_MENU", str);

                        // highlight verse(s)
                        RangeAction highlightTool = new RangeAction(11, tapMenu);
                        highlightTool.argument = m;
                        if (m == 0) {
                            tapMenu.showRangeDialog(R.string.rangyTitleRemoveHighlight, highlightTool);
                        } else {
                            tapMenu.showRangeDialog(R.string.rangyTitleHighlight, highlightTool);
                        }
                    }
                }
                break;
        }
    }
}
