/*
 * Extends FunctionType without adding methods; it only marks implementing types.
 */
package app.callbacks;

import functions.FunctionType;

public interface MarkerK extends FunctionType {
}
