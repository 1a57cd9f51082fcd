/*
 * Plain holder for a row's count, its count TextView and its position.
 */
package app.reader;

import android.widget.TextView;

public final class RowHolder2 {
    public int count;
    public TextView countView;
    public int position;
}
