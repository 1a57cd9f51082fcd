/*
 * Function type that turns one value into another through apply.
 */
package app.callbacks;

import functions.FunctionType;

public interface Mapper extends FunctionType {
    Object apply(Object value);
}
