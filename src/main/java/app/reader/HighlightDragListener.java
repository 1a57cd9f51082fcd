package app.reader;

import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragListView;

import java.util.Map;

import org.zendalin.blb.ContentProvider;

/**
 * Persists drag reordering of highlight categories by rewriting their displayOrder values, as
 * FavoritesDragListener does for favourite categories.
 */
public final class HighlightDragListener implements DragListView.DragListListener {
    public final HighlightCategoriesFragment owner;

    public HighlightDragListener(HighlightCategoriesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemDragStarted(int position) {
    }

    @Override
    public final void onItemDragging(int itemPosition, float x, float y) {
    }

    /**
     * The list is already reordered: toPosition holds the moved category, and the neighbour on the
     * side it came from holds the displayOrder it takes over.
     */
    @Override
    public final void onItemDragEnded(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            Pair moved = (Pair) this.owner.items.get(toPosition);
            int oldOrder = Integer.parseInt((String) ((Map) moved.second).get("displayOrder"));
            Pair neighbour = (Pair) this.owner.items.get(fromPosition > toPosition ? toPosition + 1 : toPosition - 1);
            int newOrder = Integer.parseInt((String) ((Map) neighbour.second).get("displayOrder"));
            int direction = toPosition < fromPosition ? 1 : -1;
            BibleDatabase db = BibleDatabase.getInstance(this.owner.context, "highlights");
            db.ensureOpen();
            // The range shift also moves the dragged row, so the second statement must come last.
            db.database.execSQL("UPDATE highlights SET displayOrder=displayOrder+? WHERE displayOrder>=? AND displayOrder<=?",
                    new Object[]{direction, Math.min(oldOrder, newOrder), Math.max(oldOrder, newOrder)});
            db.database.execSQL("UPDATE highlights SET displayOrder=? WHERE _id=?", new Object[]{newOrder, moved.first});
            this.owner.context.getContentResolver().notifyChange(ContentProvider.getHighlightsUri(), null);
        }
    }
}
