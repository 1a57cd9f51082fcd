/*
 * Receives a single query string as the result of an action.
 */
package app.reader;

public interface StringCallback {
    void onResult(String query);
}
