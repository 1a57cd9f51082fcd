/*
 * Plain holder for three text views and a row and column position.
 */
package app.reader;

import android.widget.TextView;

public final class RowHolder {
  public TextView titleView;
  public TextView subtitleView;
  public TextView detailView;

  public int rowIndex;
  public int columnIndex;
}
