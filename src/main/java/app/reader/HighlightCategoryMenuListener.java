/*
 * Handles the popup menu of one highlight category. The menu offers renaming it, removing the
 * category, removing its highlighted verses or moving them to another category. itemPair holds the
 * category id as a Long in first and a Map with a cCount string in second. The count parsed from
 * cCount decides whether a dialog offers the action or only says there is nothing to do. Dialogs
 * are stored in the host fragment's dialog field and shown, and the chosen action goes to
 * HighlightDeleteListener or HighlightDialogListener.
 */
package app.reader;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import androidx.core.util.Pair;

import org.zendalin.blb.R;

public final class HighlightCategoryMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final HighlightCategoryClickListener owner;
    public final Pair itemPair;
    public final int categoryIndex;
    public final String categoryName;
    public final long categoryId;

    public HighlightCategoryMenuListener(HighlightCategoryClickListener owner, String name, int index, long categoryId, Pair itemPair) {
        this.owner = owner;
        this.categoryName = name;
        this.categoryIndex = index;
        this.categoryId = categoryId;
        this.itemPair = itemPair;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Object categoryValues = this.itemPair.second;
        Object categoryKey = this.itemPair.first;
        HighlightCategoriesFragment fragment = this.owner.host;
        int itemId = item.getItemId();
        if (itemId == R.id.rename_hl_cat) {
            // Rename passes the name, index and id given to the constructor, not values read from
            // itemPair.
            fragment.showHighlightEditor(this.categoryName, categoryIndex, categoryId);
            return true;
        }
        if (itemId == R.id.delete_hl_cat) {
            // Removing the whole category hands the full pair to the fragment's static dialog
            // helper.
            HighlightCategoriesFragment.showRemoveDialog(fragment, this.itemPair);
            return true;
        }
        if (itemId == R.id.delete_hl_cat_items) {
            // first must be a Long and cCount a numeric string. A missing count throws
            // NullPointerException from requireNonNull, and a non-number throws
            // NumberFormatException.
            long id = (Long) categoryKey;
            String count = (String) ((Map) categoryValues).get("cCount");
            int verseCount = Integer.parseInt(Objects.requireNonNull(count));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            BibleDatabase database = BibleDatabase.getInstance(fragment.context, "highlights");
            builder.setTitle("Remove Highlight Items?");
            // With a count of 1 the message reads "You are about to unhighlight 1 verse."; with 3
            // it ends in "3 verses."
            if (verseCount > 0) {
                builder.setMessage(new StringBuilder("You are about to unhighlight ").append(verseCount).append(" verse")
                        .append(verseCount > 1 ? "s" : "").append(".").toString());
                // The listener gets the fragment, the highlights database, this category's id and
                // mode 1.
                builder.setPositiveButton("Remove", new HighlightDeleteListener(fragment, database, id, 1));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener(0));
            } else {
                builder.setMessage("There are no highlights to remove.");
                builder.setNegativeButton(R.string.oh, new DialogClickListener(0));
            }

            // Stored on the fragment before it is shown, so the fragment holds the open dialog.
            fragment.dialog = builder.create();
            fragment.dialog.show();
            return true;
        }
        if (itemId == R.id.move_hl_cat_items) {
            long id = (Long) categoryKey;
            Map values = (Map) categoryValues;
            String countText = (String) values.get("cCount");
            int verseCount = Integer.parseInt(Objects.requireNonNull(countText));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            BibleDatabase database = BibleDatabase.getInstance(fragment.context, "highlights");
            builder.setTitle("Move Highlights to?");
            if (verseCount > 0) {
                ArrayList entries = new ArrayList();
                String label = fragment.getString(R.string.vt_single_underline);
                // The two fixed targets, with ids -100 and -99, are added before the fragment's
                // own categories, so they head the list.
                entries.add(HighlightCategoriesFragment.createHighlightItem(0, -100L, label));
                entries.add(HighlightCategoriesFragment.createHighlightItem(0, -99L, fragment.getString(R.string.vt_double_underline)));
                entries.addAll(fragment.items);
                // Sized to the entry count and trimmed to the filled slots, leaving out the current
                // category. options and categoryIds share indexes, so a picked position
                // maps to its id.
                CharSequence[] options = new CharSequence[entries.size()];
                long[] categoryIds = new long[entries.size()];
                int current = 0;  // Counter for valid items

                // Example: entries with ids -100, -99, 4 and 7, all named, while moving from 7,
                // fill slots 0 to 2 with -100, -99 and 4, and current ends at 3. Each entry must
                // be a Pair with a Long first and a Map second, or the casts fail.
                for (Object entry : entries) {
                    Pair option = (Pair) entry;
                    Map map = (Map) option.second;
                    long catId = (Long) option.first;
                    String hName = (String) map.get("h_name");

                    // The comparison is by id, not name. Entries without a name are skipped.
                    if (hName != null && catId != id) {
                        categoryIds[current] = catId;
                        options[current] = hName;
                        current++;
                    }
                }

                options = Arrays.copyOf(options, current);
                categoryIds = Arrays.copyOf(categoryIds, current);
                // The listener receives the source id and the trimmed id array, whose indexes
                // match the rows of the list.
                builder.setItems(options, new HighlightDialogListener(fragment, database, id, categoryIds));
                builder.setNegativeButton("Cancel", new DialogClickListener(0));
            } else {
                builder.setMessage("There are no highlights to move.");
                builder.setNegativeButton("OH!", new DialogClickListener(0));
            }

            fragment.dialog = builder.create();
            fragment.dialog.show();
            return true;
        }
        // Menu ids not matched above are still reported as handled.
        return true;
    }
}
