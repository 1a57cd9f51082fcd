/*
 * Adds no methods to FunctionType; implementing it just marks a type.
 */
package app.callbacks;

import functions.FunctionType;

public interface MarkerM extends FunctionType {
}
