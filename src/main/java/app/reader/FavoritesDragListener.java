/*
 * Saves a favorites category's new place after a drag. It shifts the displayOrder of every
 * category between the old and new slots by one, then gives the moved category the order of the
 * neighbour it displaced, and finally tells the owner that favorites changed.
 */
package app.reader;

import com.woxthebox.draglistview.DragListView;

import java.util.Map;
import java.util.Objects;

public final class FavoritesDragListener implements DragListView.DragListListener {
    public final FavoritesCategoriesFragment owner;

    public FavoritesDragListener(FavoritesCategoriesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemDragStarted(int position) {}

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {}

    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            String itemId;
            BibleDatabase db = BibleDatabase.getInstance(this.owner.context, "favorites");
            itemId = String.valueOf(((androidx.core.util.Pair) this.owner.categories.get(toPosition)).first);
            Map info = (Map) ((androidx.core.util.Pair) this.owner.categories.get(toPosition)).second;
            int oldOrder = Integer.parseInt(Objects.requireNonNull((String) info.get("displayOrder")));
            info = fromPosition > toPosition ? (Map) ((androidx.core.util.Pair) this.owner.categories.get(toPosition + 1)).second :
                    (Map) ((androidx.core.util.Pair) this.owner.categories.get(toPosition - 1)).second;
            String newOrder;
            int newOrderId = Integer.parseInt(newOrder = (String) info.get("displayOrder"));
            String[] range = new String[2];
            range[0] = Integer.toString(Math.min(oldOrder, newOrderId));
            range[1] = Integer.toString(Math.max(oldOrder, newOrderId));
            // Worked example: with orders A0 B1 C2 D3 and the list now reading A,D,B,C after D
            // moves from 3 to 1, the range is 1..3 and the direction is +1, so B, C and D become
            // 2, 3 and 4; D is then set to 1, giving A0 D1 B2 C3.
            int direction = toPosition < fromPosition ? 1 : -1;
            db.ensureOpen();
            db.execSql("UPDATE categories SET displayOrder=displayOrder+" + direction +
                    " WHERE displayOrder>=" + range[0] + " AND displayOrder<=" + range[1]);
            // This must run after the shift, which also moved this row, so the final value
            // overwrites the shifted one.
            db.execSql("UPDATE categories SET displayOrder=" + newOrder + " WHERE _id=" + itemId);
            this.owner.notifyFavoritesChanged();
        }
    }
}
