/*
 * Copies the elements of an IterableSource into a List, and picks the kind of result by how many
 * elements the iterator yields.
 */
package iterables;

import com.google.android.gms.internal.measurement.i5_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.EmptyList;

public abstract class IterableHelper extends AbstractIterableBase {
    public static List toList(IterableSource $this$toList) {
        Iterator iterator3 = $this$toList.iterator();
        if (iterator3.hasNext()) {
            Object first = iterator3.next();
            // A second element means a growable ArrayList is needed; e.g. three elements give a
            // three-item ArrayList in iteration order.
            if (iterator3.hasNext()) {
                ArrayList listOf = new ArrayList();
                listOf.add(first);
                while (iterator3.hasNext()) {
                    listOf.add(iterator3.next());
                }
                return listOf;
            }
            // Exactly one element is handed to i5_2.q.
            return i5_2.q(first);
        }
        // No elements yields the shared EmptyList.INSTANCE.
        return EmptyList.INSTANCE;
    }
}
