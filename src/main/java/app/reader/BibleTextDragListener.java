/*
 * Saves a new display order for Bible versions after the user drags one to another place in the
 * list. When the drop changes position, it reads the moved entry's displayOrder and that of the
 * entry it now sits beside. It passes that range and a direction to updateVersionOrder and then
 * notifies observers of the versions URI.
 */
package app.reader;

import com.woxthebox.draglistview.DragListView;

import java.util.Map;
import java.util.Objects;

import org.zendalin.blb.ContentProvider;

public final class BibleTextDragListener implements DragListView.DragListListener {
    public final ManageBiblesFragment owner;

    public BibleTextDragListener(ManageBiblesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {
    }

    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        // A drop back at the starting position changes nothing and skips the database.
        if (fromPosition != toPosition) {
            BibleDatabase db = BibleDatabase.getInstance(this.owner.appContext, "bibleText");
            String jd = String.valueOf(((androidx.core.util.Pair) this.owner.versions.get(toPosition)).first);
            Map pos = (Map) ((androidx.core.util.Pair) this.owner.versions.get(toPosition)).second;
            int s = Integer.parseInt(Objects.requireNonNull((String) pos.get("displayOrder")));
            // The neighbour is the entry after the drop slot when the move is upward and the entry
            // before it when the move is downward; its displayOrder t is passed on as the target
            // order.
            pos = fromPosition > toPosition ? (Map) ((androidx.core.util.Pair) this.owner.versions.get(toPosition + 1)).second :
                    (Map) ((androidx.core.util.Pair) this.owner.versions.get(toPosition - 1)).second;
            String t;
            int t1 = Integer.parseInt(t = (String) pos.get("displayOrder"));
            String[] limit = new String[2];
            limit[0] = Integer.toString(Math.min(s, t1));
            limit[1] = Integer.toString(Math.max(s, t1));
            // inc is +1 for an upward move and -1 for a downward one; for example, orders 3 and 1
            // on an upward move give limit {1,3} and inc +1.
            int inc = toPosition < fromPosition ? 1 : -1;
            db.updateVersionOrder(jd, limit, t, inc);
            this.owner.appContext.getContentResolver().notifyChange(ContentProvider.getVersionsUri(), null);
        }
    }
}
