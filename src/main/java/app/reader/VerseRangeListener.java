/*
 * Callback that receives the first and last verse numbers of a chosen range.
 */
package app.reader;

public interface VerseRangeListener {
    void onRangeSelected(int startVerse, int endVerse);
}
