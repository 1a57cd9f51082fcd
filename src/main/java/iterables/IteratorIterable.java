/*
 * Exposes a stored Iterator as an IterableSource.
 */
package iterables;

import java.util.Iterator;

public final class IteratorIterable implements IterableSource {
    public final Iterator iterator;

    public IteratorIterable(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return this.iterator;
    }
}
