/*
 * Plain holder of one highlight row's views and values, with no behaviour of its own.
 */
package app.reader;

import android.widget.TextView;

public final class HighlightViewHolder2 {
    public TextView nameView;
    public int highlightId;
    public TextView countView;
    public String name;
    public TextView swatchView;
    public int position;
    public String version;
}
