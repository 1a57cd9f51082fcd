/*
 * Adapts an ElementSource to java.lang.Iterable, and builds a fresh ElementIterator over the
 * source on each iterator() call.
 */
package iterables;

import java.util.Iterator;

import sequences.ElementIterator;
import sequences.ElementSource;

public final class WrappedIterable implements Iterable {
    public final ElementSource source;

    public WrappedIterable(ElementSource source) {
        this.source = source;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new ElementIterator(this.source);
    }
}
