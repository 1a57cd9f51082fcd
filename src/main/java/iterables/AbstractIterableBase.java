/*
 * Abstract base that extends HelperBase and adds no members of its own.
 */
package iterables;

import support.HelperBase;

public abstract class AbstractIterableBase extends HelperBase {
}
