/*
 * Function type that merges three values into a single result through combine3.
 */
package app.callbacks;

import functions.FunctionType;

public interface TripleCombiner extends FunctionType {
    Object combine3(Object a, Object b, Object c);
}
