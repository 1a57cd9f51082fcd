package app.reader;

import android.widget.TextView;

/**
 * View holder for a title label
 */
public final class TitleHolder {
    /**
     * Only holds the label; this class does no lookup of its own.
     */
    public TextView label;
}
