/*
 * Holds a notebook row's id and its count and name text views.
 */
package app.reader;

import android.widget.TextView;

public final class NotebookRowViews {
    public int rowId;
    public TextView countView;
    public TextView nameView;
}
