/*
 * Holds the views and values of one commentary list row.
 */
package app.reader;

import android.widget.TextView;

public final class CommentaryRowHolder {
      public int chapterNum, verseNum, bookId;
      public TextView titleView, dateView, authorView;
      public String text;
}
