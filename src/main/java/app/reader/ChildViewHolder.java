package app.reader;

import android.widget.TextView;

/**
 * Caches the data and the label of a child row.
 * Attached to each row view via setTag/getTag to avoid repeated lookups.
 */
public final class ChildViewHolder {
  /** Main display text. */
  public String title;

  /** Lower-cased short name of the row's item. */
  public String shortName;

  /** The TextView showing the title. */
  public TextView label;
}
