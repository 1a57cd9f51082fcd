/*
 * Function type that takes two values and combines them into one result.
 */
package app.callbacks;

import functions.FunctionType;

public interface Combiner extends FunctionType {
    Object combine(Object a, Object b);
}
