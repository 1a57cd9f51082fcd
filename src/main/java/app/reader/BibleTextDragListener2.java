/*
 * Saves a new display order for Bible versions after one is dragged in the host's list, then
 * notifies observers of the versions URI.
 */
package app.reader;

import com.woxthebox.draglistview.DragListView;

import java.util.Map;

import androidx.core.util.Pair;
import org.zendalin.blb.ContentProvider;

public final class BibleTextDragListener2 implements DragListView.DragListListener {
    public final ManageBiblesFragment3 host;

    public BibleTextDragListener2(ManageBiblesFragment3 manageBiblesFragment) {
        this.host = manageBiblesFragment;
    }

    @Override
    public void onItemDragStarted(int i) {
    }

    @Override
    public void onItemDragging(int i, float f, float f2) {
    }

    @Override
    public void onItemDragEnded(int i, int i2) {
        // Dropping an item where it started writes nothing. The item read at index i2 gives the
        // id. Its neighbour is the item at i2 + 1 when it was moved up and at i2 - 1 when it was
        // moved down. For example, a move from 5 to 2 uses index 3 and direction 1. Both
        // displayOrder values must be integer strings.
        if (i != i2) {
            BibleDatabase bibleDatabase = BibleDatabase.getInstance(this.host.context, "bibleText");
            String valueOf = String.valueOf(((Pair) this.host.bibleList.get(i2)).first);
            int parseInt = Integer.parseInt((String) ((Map) ((Pair) this.host.bibleList.get(i2)).second).get("displayOrder"));
            Map neighbour = i > i2 ? (Map) ((Pair) this.host.bibleList.get(i2 + 1)).second : (Map) ((Pair) this.host.bibleList.get(i2 - 1)).second;
            String neighbourOrder = (String) neighbour.get("displayOrder");
            int parseInt2 = Integer.parseInt(neighbourOrder);
            bibleDatabase.updateVersionOrder(valueOf, new String[]{Integer.toString(Math.min(parseInt, parseInt2)), Integer.toString(Math.max(parseInt, parseInt2))}, neighbourOrder, i2 < i ? 1 : -1);
            this.host.context.getContentResolver().notifyChange(ContentProvider.getVersionsUri(), null);
        }
    }
}
