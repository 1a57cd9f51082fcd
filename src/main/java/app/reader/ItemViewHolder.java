/*
 * Holds the title, count and detail text views of one list row.
 */
package app.reader;

import android.widget.TextView;

public final class ItemViewHolder {
    public TextView titleView;
    public TextView countView;
    public TextView detailView;
}
