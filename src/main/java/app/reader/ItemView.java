/*
 * Plain holder pairing a row's index and label with its TextView.
 */
package app.reader;

import android.widget.TextView;

public final class ItemView {
    public int index;
    public String label;
    public TextView text;
}
