/*
 * Function type that takes no arguments and supplies a value from get.
 */
package app.callbacks;

import functions.FunctionType;

public interface Producer extends FunctionType {
    Object get();
}
