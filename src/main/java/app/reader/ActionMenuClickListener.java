/*
 * Turns a click in one of several row popup menus into the matching confirmation or choice dialog,
 * with `kind` choosing the branch and thus how `host` and `arg` are cast. Each branch reads the
 * clicked item's id, gathers the row's record id, name or count from the host objects, and builds
 * an `AlertDialog` whose buttons or list entries are handed to a separate listener object. Each
 * new dialog is stored in a field of the owning fragment (`dialog` or `removeDialog`) before it is
 * shown, replacing any dialog kept there. Category and notebook branches pull data from a `Pair`
 * whose `first` is a `Long` id and whose `second` is a `Map` of string fields such as "cCount".
 */
package app.reader;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import androidx.core.util.Pair;
import org.zendalin.blb.R;

public final class ActionMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    // Selects which popup menu (favorites, categories, highlights, notebooks, notes) this listener serves.
    public final int kind;
    /**
     * Object the menu was opened from; its runtime type must match `kind` (an adapter for kinds 0,
     * 2 and the default branch, a row holder for kinds 1 and 3), or the cast in `onMenuItemClick`
     * throws `ClassCastException`.
     */
    public final Object host;
    /**
     * Per-row data for the chosen branch: a row holder for kinds 0, 2 and the default branch, or a
     * `Pair` of id and field map for kinds 1 and 3.
     */
    public final Object arg;

    /**
     * Arguments are stored as given and never checked here; a wrong combination only fails later,
     * when a menu item is clicked.
     */
    public ActionMenuClickListener(Object host, int kind, Object arg) {
        this.kind = kind;
        this.host = host;
        this.arg = arg;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.kind) {
            case 0:
                // Favorites list row: the adapter's `host` must be a `FavoritesFragment`, whose
                // `activity`, `categoryNames` and `dialog` fields are used below.
                ScriptureListAdapter adapter = (ScriptureListAdapter) this.host;
                CommentaryRowHolder holder1 = (CommentaryRowHolder) this.arg;
                FavoritesFragment fragment = (FavoritesFragment) adapter.host;
                int itemId = item.getItemId();
                // The copy case sits in the else branch; move and remove are tested inside, and
                // any other id falls through with no dialog.
                if (itemId != R.id.copy_favorite) {
                    if (itemId == R.id.move_favorite) {
                        int mVerseNum = holder1.chapterNum;
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                        builder.setTitle("Move Favorite to?");
                        // Target categories come straight from the fragment's `categoryNames`; the
                        // listener receives the row's `chapterNum` and holder with mode 0, while
                        // remove uses the same listener class with mode 1.
                        builder.setItems(fragment.categoryNames, new FavoriteDeleteListener(fragment, mVerseNum, holder1, 0));
                        builder.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                        fragment.dialog = builder.create();
                        fragment.dialog.show();
                    } else if (itemId == R.id.remove_favorite) {
                        int mVerseNum2 = holder1.chapterNum;
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.activity);
                        builder2.setTitle("Remove Favorite?");
                        builder2.setMessage("Permanently remove this favorite?");
                        builder2.setPositiveButton(R.string.remove, new FavoriteDeleteListener(fragment, mVerseNum2, holder1, 1));
                        builder2.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                        fragment.dialog = builder2.create();
                        fragment.dialog.show();
                    }
                } else {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(fragment.activity);
                    builder3.setTitle("Copy Favorite to?");
                    // Copy uses `DialogClickListener2` with mode 2 rather than the favorite
                    // listener, and passes the holder but no number.
                    builder3.setItems(fragment.categoryNames, new DialogClickListener2(fragment, holder1, 2));
                    builder3.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                    fragment.dialog = builder3.create();
                    fragment.dialog.show();
                }
                // Shared return for every favorite-row outcome, including an unmatched item id.
                return true;
            case 1:
                EntryHolder holder2 = (EntryHolder) this.host;
                // For a category row `arg` is a `Pair`: `first` must be a boxed `Long` category
                // id, and `second` a map with string values under "cCount" and "categoryName".
                Pair filterItem = (Pair) this.arg;
                Map map = (Map) filterItem.second;
                Object obj = filterItem.first;
                FavoritesCategoriesFragment fragment2 = holder2.entry;
                ArrayList arrayList = fragment2.categories;
                int itemId2 = item.getItemId();
                // Write index into the target-name array; it starts at 0 and only one of the copy
                // or move branches runs per click, so it is never shared between them.
                int i = 0;
                if (itemId2 != R.id.rename_fav_cat) {
                    if (itemId2 == R.id.delete_fav_cat) {
                        // Whole-category removal is delegated to the fragment's static helper with
                        // the full `Pair`.
                        FavoritesCategoriesFragment.showRemoveDialog(fragment2, filterItem);
                    } else if (itemId2 == R.id.delete_fav_cat_items) {
                        long longValue = ((Long) obj).longValue();
                        String str = (String) map.get("cCount");
                        // A row map missing "cCount" throws `NullPointerException` here, and a
                        // non-numeric count makes `parseInt` throw `NumberFormatException`, so the
                        // stored count must be a decimal string.
                        Objects.requireNonNull(str);
                        int parseInt = Integer.parseInt(str);
                        AlertDialog.Builder builder4 = new AlertDialog.Builder(fragment2.activity);
                        builder4.setTitle("Remove Category Items?");
                        // With a positive count the dialog offers removal; with zero or a negative
                        // value it only shows a notice and a dismiss button.
                        if (parseInt > 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("You are about to remove the ");
                            sb.append(parseInt);
                            sb.append(" favorite");
                            // Plural suffix: a count of 1 yields "You are about to remove the 1
                            // favorite stored in this category.", while 3 yields "... the 3
                            // favorites stored ...".
                            sb.append(parseInt > 1 ? "s" : "");
                            sb.append(" stored in this category.");
                            builder4.setMessage(sb.toString());
                            builder4.setPositiveButton(R.string.remove, new FavoriteDeleteListener2(fragment2, longValue, 1));
                            builder4.setNegativeButton("Cancel", new DialogClickListener(0));
                        } else {
                            builder4.setMessage("There are no favorites to remove.");
                            builder4.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        // Kept on the fragment as `removeDialog`, replacing any previous dialog
                        // stored there.
                        fragment2.removeDialog = builder4.create();
                        fragment2.removeDialog.show();
                    } else if (itemId2 == R.id.copy_fav_cat_items) {
                        long longValue2 = ((Long) obj).longValue();
                        String str2 = (String) map.get("cCount");
                        Objects.requireNonNull(str2);
                        int parseInt2 = Integer.parseInt(str2);
                        // Current category's name, used to leave it out of the target list so
                        // items are never copied onto their own category.
                        String str3 = (String) map.get("categoryName");
                        AlertDialog.Builder builder5 = new AlertDialog.Builder(fragment2.activity);
                        builder5.setTitle("Copy Favorite to?");
                        if (parseInt2 > 0) {
                            // Sized one less than the category list, leaving one slot for every
                            // category but the current one. Example: with categories A, B, C and
                            // current B, the loop writes A to index 0 and C to index 1.
                            CharSequence[] charSequenceArr = new CharSequence[arrayList.size() - 1];
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                String str4 = (String) ((Map) ((Pair) it.next()).second).get("categoryName");
                                // Entries with no name and the entry equal to the current name are
                                // skipped; only the matching names advance `i`.
                                if (str4 != null && !str4.equals(str3)) {
                                    charSequenceArr[i] = str4;
                                    i++;
                                }
                            }
                            // The listener gets the source category id plus the same array shown,
                            // so the index picked in the dialog maps back to a name; copy passes
                            // mode 1 and move below passes mode 0.
                            builder5.setItems(charSequenceArr, new CopyCategoryItemsListener(fragment2, longValue2, charSequenceArr, 1)).setNegativeButton(R.string.cancel, new DialogClickListener(0));
                        } else {
                            builder5.setMessage("There are no favorites to copy.");
                            builder5.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        fragment2.removeDialog = builder5.create();
                        fragment2.removeDialog.show();
                    } else if (itemId2 == R.id.move_fav_cat_items) {
                        long longValue3 = ((Long) obj).longValue();
                        String str5 = (String) map.get("cCount");
                        Objects.requireNonNull(str5);
                        int parseInt3 = Integer.parseInt(str5);
                        String str6 = (String) map.get("categoryName");
                        AlertDialog.Builder builder6 = new AlertDialog.Builder(fragment2.activity);
                        builder6.setTitle("Move Favorite to?");
                        if (parseInt3 > 0) {
                            // Same target-list construction as copy, with the move title and mode
                            // 0 passed to the listener.
                            CharSequence[] charSequenceArr2 = new CharSequence[arrayList.size() - 1];
                            Iterator it2 = arrayList.iterator();
                            while (it2.hasNext()) {
                                String str7 = (String) ((Map) ((Pair) it2.next()).second).get("categoryName");
                                if (str7 != null && !str7.equals(str6)) {
                                    charSequenceArr2[i] = str7;
                                    i++;
                                }
                            }
                            builder6.setItems(charSequenceArr2, new CopyCategoryItemsListener(fragment2, longValue3, charSequenceArr2, 0));
                            builder6.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                        } else {
                            builder6.setMessage("There are no favorites to move.");
                            builder6.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        fragment2.removeDialog = builder6.create();
                        fragment2.removeDialog.show();
                    }
                } else {
                    // Rename: the edit field is prefilled with the current category name and tied
                    // to the category id for the rename listener.
                    EditText editText = new EditText(fragment2.context);
                    long longValue4 = ((Long) obj).longValue();
                    String str8 = (String) map.get("categoryName");
                    AlertDialog.Builder builder7 = new AlertDialog.Builder(fragment2.activity);
                    // Reads the theme's `mainTextColor` so the field's text matches the app theme,
                    // falling back to the given default when the attribute is unset.
                    TypedArray obtainStyledAttributes = fragment2.activity.obtainStyledAttributes(new int[]{R.attr.mainTextColor});
                    int color = obtainStyledAttributes.getColor(0, -16777216);
                    // The styled-attribute array must be recycled after reading, as the framework
                    // requires for `TypedArray`.
                    obtainStyledAttributes.recycle();
                    editText.setText(str8);
                    editText.setHint(R.string.favorites_cat_new_name);
                    editText.setTextColor(color);
                    editText.setMaxLines(1);
                    editText.setInputType(16384);
                    // The activity's `showKeyboard` is called before the dialog exists, and focus
                    // is requested on the field before the dialog is shown.
                    fragment2.activity.showKeyboard();
                    builder7.setTitle("Rename Category");
                    builder7.setView(editText);
                    builder7.setPositiveButton("Rename", new RenameDialogListener(fragment2, editText, longValue4, 0));
                    // Cancel goes through `DialogNegativeListener` with the fragment rather than
                    // the plain `DialogClickListener` used elsewhere.
                    builder7.setNegativeButton("Cancel", new DialogNegativeListener(fragment2, 1));
                    editText.requestFocus();
                    fragment2.removeDialog = builder7.create();
                    // Touches outside do not dismiss this dialog, so the rename form closes only
                    // through its buttons or other cancel paths.
                    fragment2.removeDialog.setCanceledOnTouchOutside(false);
                    fragment2.removeDialog.show();
                }
                return true;
            case 2:
                ScriptureListAdapter adapter2 = (ScriptureListAdapter) this.host;
                // Highlights row: the adapter's `host` must be a `HighlightsFragment`, supplying
                // `highlightNames` as move targets.
                HighlightViewHolder2 holder3 = (HighlightViewHolder2) this.arg;
                HighlightsFragment fragment3 = (HighlightsFragment) adapter2.host;
                int itemId3 = item.getItemId();
                if (itemId3 == R.id.move_highlight) {
                    AlertDialog.Builder builder8 = new AlertDialog.Builder(fragment3.activity);
                    builder8.setTitle("Move Highlight to?");
                    // One `EntryDeleteListener` class serves both actions: mode 0 for move from
                    // the list, mode 1 for remove from the positive button.
                    builder8.setItems(fragment3.highlightNames, new EntryDeleteListener(fragment3, holder3, 0));
                    builder8.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                    fragment3.dialog = builder8.create();
                    fragment3.dialog.show();
                } else if (itemId3 == R.id.remove_highlight) {
                    AlertDialog.Builder builder9 = new AlertDialog.Builder(fragment3.activity);
                    builder9.setTitle("Remove Highlight?");
                    builder9.setMessage("Un-highlight this verse?");
                    builder9.setPositiveButton(R.string.remove, new EntryDeleteListener(fragment3, holder3, 1));
                    builder9.setNegativeButton(R.string.cancel, new DialogClickListener(0));
                    fragment3.dialog = builder9.create();
                    fragment3.dialog.show();
                }
                return true;
            // Notebook rows mirror the category branch, reading "notebook_name" instead of
            // "categoryName" and storing dialogs in the fragment's `dialog` field.
            case 3:
                SourceHolder holder4 = (SourceHolder) this.host;
                Pair filterItem2 = (Pair) this.arg;
                Map map2 = (Map) filterItem2.second;
                Object obj2 = filterItem2.first;
                // The holder's `fragment` supplies the `notebooks` list of `Pair`s scanned for
                // copy and move targets.
                NotebookListFragment fragment4 = holder4.fragment;
                ArrayList arrayList2 = fragment4.notebooks;
                int itemId4 = item.getItemId();
                // Write index for the notebook target array, starting at 0 for whichever single
                // branch runs.
                int i2 = 0;
                if (itemId4 != R.id.rename_notebook) {
                    if (itemId4 == R.id.delete_notebook) {
                        // Whole-notebook removal is delegated to the fragment's static helper with
                        // the `Pair`.
                        NotebookListFragment.showRemoveDialog(fragment4, filterItem2);
                    } else if (itemId4 == R.id.delete_notebook_items) {
                        long longValue5 = ((Long) obj2).longValue();
                        String str9 = (String) map2.get("cCount");
                        Objects.requireNonNull(str9);
                        int parseInt4 = Integer.parseInt(str9);
                        AlertDialog.Builder builder10 = new AlertDialog.Builder(fragment4.activity);
                        builder10.setTitle("Remove Notebook Items?");
                        // Only a positive "cCount" offers removal; otherwise a notice with a
                        // dismiss button is shown. A count of 2 gives "You are about to remove the
                        // 2 notes stored in this notebook."
                        if (parseInt4 > 0) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("You are about to remove the ");
                            sb2.append(parseInt4);
                            sb2.append(" note");
                            sb2.append(parseInt4 > 1 ? "s" : "");
                            sb2.append(" stored in this notebook.");
                            builder10.setMessage(sb2.toString());
                            // Removal of the notebook's notes goes to `NotebookDeleteListener`
                            // with the notebook id and mode 1.
                            builder10.setPositiveButton("Remove", new NotebookDeleteListener(fragment4, longValue5, 1));
                            builder10.setNegativeButton("Cancel", new DialogClickListener(0));
                        } else {
                            builder10.setMessage("There are no notes to remove.");
                            builder10.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        fragment4.dialog = builder10.create();
                        fragment4.dialog.show();
                    } else if (itemId4 == R.id.copy_notebook_items) {
                        long longValue6 = ((Long) obj2).longValue();
                        String str10 = (String) map2.get("cCount");
                        Objects.requireNonNull(str10);
                        int parseInt5 = Integer.parseInt(str10);
                        String str11 = (String) map2.get("notebook_name");
                        AlertDialog.Builder builder11 = new AlertDialog.Builder(fragment4.activity);
                        builder11.setTitle("Copy notes to?");
                        if (parseInt5 > 0) {
                            // One slot fewer than the notebook list, for every notebook except the
                            // current one, filled in list order by the loop below.
                            CharSequence[] charSequenceArr3 = new CharSequence[arrayList2.size() - 1];
                            Iterator it3 = arrayList2.iterator();
                            while (it3.hasNext()) {
                                String str12 = (String) ((Map) ((Pair) it3.next()).second).get("notebook_name");
                                if (str12 != null && !str12.equals(str11)) {
                                    charSequenceArr3[i2] = str12;
                                    i2++;
                                }
                            }
                            // Copy passes mode 0 to `CategoryPickListener`; the move branch uses
                            // mode 1, the reverse of the favorite-category branch.
                            builder11.setItems(charSequenceArr3, new CategoryPickListener(fragment4, longValue6, charSequenceArr3, 0));
                            builder11.setNegativeButton("Cancel", new DialogClickListener(0));
                        } else {
                            builder11.setMessage("There are no notes to copy.");
                            builder11.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        fragment4.dialog = builder11.create();
                        fragment4.dialog.show();
                    } else if (itemId4 == R.id.move_notebook_items) {
                        long longValue7 = ((Long) obj2).longValue();
                        String str13 = (String) map2.get("cCount");
                        Objects.requireNonNull(str13);
                        int parseInt6 = Integer.parseInt(str13);
                        String str14 = (String) map2.get("notebook_name");
                        AlertDialog.Builder builder12 = new AlertDialog.Builder(fragment4.activity);
                        builder12.setTitle("Move notes to?");
                        if (parseInt6 > 0) {
                            CharSequence[] charSequenceArr4 = new CharSequence[arrayList2.size() - 1];
                            Iterator it4 = arrayList2.iterator();
                            while (it4.hasNext()) {
                                String str15 = (String) ((Map) ((Pair) it4.next()).second).get("notebook_name");
                                if (str15 != null && !str15.equals(str14)) {
                                    charSequenceArr4[i2] = str15;
                                    i2++;
                                }
                            }
                            builder12.setItems(charSequenceArr4, new CategoryPickListener(fragment4, longValue7, charSequenceArr4, 1));
                            builder12.setNegativeButton("Cancel", new DialogClickListener(0));
                        } else {
                            builder12.setMessage("There are no notes to move.");
                            builder12.setNegativeButton("OH!", new DialogClickListener(0));
                        }
                        fragment4.dialog = builder12.create();
                        fragment4.dialog.show();
                    }
                } else {
                    // Notebook rename follows the category rename: prefilled name, themed text
                    // color, single line, focus requested, and no dismissal by touching outside.
                    EditText editText2 = new EditText(fragment4.context);
                    long longValue8 = ((Long) obj2).longValue();
                    String str16 = (String) map2.get("notebook_name");
                    AlertDialog.Builder builder13 = new AlertDialog.Builder(fragment4.activity);
                    TypedArray obtainStyledAttributes2 = fragment4.activity.obtainStyledAttributes(new int[]{R.attr.mainTextColor});
                    int color2 = obtainStyledAttributes2.getColor(0, -16777216);
                    obtainStyledAttributes2.recycle();
                    editText2.setText(str16);
                    editText2.setHint(R.string.notebook_new_name);
                    editText2.setTextColor(color2);
                    editText2.setMaxLines(1);
                    editText2.setInputType(16384);
                    fragment4.activity.showKeyboard();
                    builder13.setTitle("Rename Notebook");
                    builder13.setView(editText2);
                    builder13.setPositiveButton("Rename", new RenameDialogListener(fragment4, editText2, longValue8, 1));
                    // Cancel is handled by `NotebookCancelListener` with mode 1.
                    builder13.setNegativeButton("Cancel", new NotebookCancelListener(fragment4, 1));
                    editText2.requestFocus();
                    fragment4.dialog = builder13.create();
                    fragment4.dialog.setCanceledOnTouchOutside(false);
                    fragment4.dialog.show();
                }
                return true;
            // Every `kind` other than 0 to 3 lands here and treats `host` as a `NotesAdapter` and
            // `arg` as a `RowHolder2`.
            default:
                NotesAdapter adapter3 = (NotesAdapter) this.host;
                RowHolder2 holder5 = (RowHolder2) this.arg;
                MyNotesFragment fragment5 = adapter3.fragment;
                int itemId5 = item.getItemId();
                // These three checks are separate `if`s rather than an else chain; since item ids
                // differ, at most one builds a dialog per click.
                if (itemId5 == R.id.copy_note) {
                    // The builder is kept on the fragment (`dialogBuilder`) as well as the created
                    // dialog, and each action overwrites both.
                    fragment5.dialogBuilder = new AlertDialog.Builder(fragment5.activity);
                    fragment5.dialogBuilder.setTitle("Copy note to?");
                    fragment5.dialogBuilder.setItems(fragment5.notebookNames, new DialogClickListener2(fragment5, holder5, 5));
                    fragment5.dialogBuilder.setNegativeButton("Cancel", new DialogClickListener(0));
                    fragment5.dialog = fragment5.dialogBuilder.create();
                    fragment5.dialog.show();
                }
                // Move sends the holder's `count` and the holder to `NotesDialogListener` with
                // mode 1; remove below uses mode 0.
                if (itemId5 == R.id.move_note) {
                    int mVerseNum3 = holder5.count;
                    fragment5.dialogBuilder = new AlertDialog.Builder(fragment5.activity);
                    fragment5.dialogBuilder.setTitle("Move Note to?");
                    fragment5.dialogBuilder.setItems(fragment5.notebookNames, new NotesDialogListener(fragment5, mVerseNum3, holder5, 1));
                    fragment5.dialogBuilder.setNegativeButton("Cancel", new DialogClickListener(0));
                    fragment5.dialog = fragment5.dialogBuilder.create();
                    fragment5.dialog.show();
                }
                // Any id other than remove, including copy and move after their dialogs are shown,
                // returns here without reaching the remove dialog.
                if (itemId5 != R.id.remove_note) {
                    return true;
                }
                int mVerseNum4 = holder5.count;
                fragment5.dialogBuilder = new AlertDialog.Builder(fragment5.activity);
                fragment5.dialogBuilder.setTitle("Remove Note?");
                fragment5.dialogBuilder.setMessage("Permanently remove this note?");
                fragment5.dialogBuilder.setPositiveButton("Remove", new NotesDialogListener(fragment5, mVerseNum4, holder5, 0));
                fragment5.dialogBuilder.setNegativeButton("Cancel", new DialogClickListener(0));
                fragment5.dialog = fragment5.dialogBuilder.create();
                fragment5.dialog.show();
                // Reached only for the remove item, after its confirmation dialog is shown.
                return true;
        }
    }
}
