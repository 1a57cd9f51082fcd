/*
 * Holds one search result row's text views, its reference, its verse position and range, and its
 * row id.
 */
package app.reader;

import android.widget.TextView;

public final class SearchResultRow {
    public TextView titleView, textView, subtitleView;
    public String reference;

    public int book = 0;
    public int chapter = 0;
    public int verse = 0;
    public int endVerse = 0;
    public int rowId = 0;
}
