/*
 * Holds one bible list row's two text views and its key.
 */
package app.reader;

import android.widget.TextView;

public final class BibleItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public String key;
}
