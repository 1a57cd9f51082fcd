/*
 * Cached grid cell: its label view plus the book and chapter it shows.
 */
package app.reader;

import android.widget.TextView;

public final class ChapterGridHolder {
    public TextView textView;
    public int book;
    public int chapter;
}
