/*
 * Saves a drag-and-drop reorder of the notebook list. When a drag ends at a new position, it
 * rewrites the displayOrder column of the notebooks table with two SQL updates, then calls
 * notifyVerseChange on the fragment.
 */
package app.reader;

import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragListView;

import java.util.Map;
import java.util.Objects;

public final class NotebookDragListener implements DragListView.DragListListener {
    public final NotebookListFragment notesAdapter;

    public NotebookDragListener(NotebookListFragment notesAdapter) {
        this.notesAdapter = notesAdapter;
    }

    @Override
    public final void onItemDragStarted(int position) {
    }

    @Override
    public final void onItemDragging(int itemPosition, float x, float y) {
    }

    @Override
    public final void onItemDragEnded(int fromPosition, int toPosition) {
        // Dropping a notebook back where it started changes nothing.
        if (fromPosition != toPosition) {
            final NotebookListFragment fragment = notesAdapter;
            final BibleDatabase db = BibleDatabase.getInstance(fragment.context, "notes");
            
            // The row now at toPosition is taken as the dragged notebook; its _id and its old
            // displayOrder are read.
            final String databaseId = String.valueOf(((Pair) fragment.notebooks.get(toPosition)).first);
            
            final Pair targetItem = (Pair) fragment.notebooks.get(toPosition);
            final Map<String, Object> targetItemData = (Map<String, Object>) targetItem.second;
            final String displayOrderToText = (String) targetItemData.get("displayOrder");
            Objects.requireNonNull(displayOrderToText);
            int displayOrderTo = Integer.parseInt(displayOrderToText);
            
            // The neighbour is the row the drag displaced: the one after toPosition when moving
            // up, or the one before it when moving down. Both indexes stay in range because
            // fromPosition lies on that side.
            final Pair neighborItem = fromPosition > toPosition ? (Pair) fragment.notebooks.get(toPosition + 1) : (Pair) fragment.notebooks.get(toPosition - 1);
            final Map<String, Object> neighborItemData = (Map<String, Object>) neighborItem.second;
            final String displayOrderFromText = (String) neighborItemData.get("displayOrder");
            int displayOrderFrom = Integer.parseInt(displayOrderFromText);
            
            final String[] displayOrderArray = new String[2];
            displayOrderArray[0] = Integer.toString(Math.min(displayOrderTo, displayOrderFrom));
            displayOrderArray[1] = Integer.toString(Math.max(displayOrderTo, displayOrderFrom));

            // Example with orders 0 to 5, where the notebook of order 5 is dragged from 5 to 2.
            // The neighbour has order 2, so the range is 2..5 and every order in it gains 1 (2..5
            // become 3..6). The dragged row is then set to 2, leaving 2, 3, 4, 5 for the dragged,
            // old 2, old 3 and old 4 notebooks. Moving down uses -1 the same way.
            final int incrementor = toPosition < fromPosition ? 1 : -1;
            
            db.ensureOpen();
            db.execSql("UPDATE notebooks SET displayOrder=displayOrder+" + incrementor + " WHERE displayOrder>=" + displayOrderArray[0] + " AND displayOrder<=" + displayOrderArray[1]);
            db.execSql("UPDATE notebooks SET displayOrder=" + displayOrderFromText + " WHERE _id=" + databaseId);
            
            fragment.notifyVerseChange();
        }
    }
}
