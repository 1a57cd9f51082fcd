/*
 * Handles a choice in a highlight dialog, either changing or removing a highlight, then updating
 * the Bible view and the highlights list. Mode 0 sets the entry's highlight to the one picked by
 * the dialog index; any other mode deletes the entry's rows. In both cases the list row at the
 * entry's position is removed only while the fragment is still added.
 */
package app.reader;

import android.content.ContentValues;
import android.content.DialogInterface;

import org.zendalin.blb.BibleView;

public final class EntryDeleteListener implements DialogInterface.OnClickListener {
  public final HighlightsFragment owner;
  /**
   * 0 picks a new highlight from the dialog; every other value deletes.
   */
  public final int mode;
  public final HighlightViewHolder2 entry;

  public EntryDeleteListener(HighlightsFragment owner, HighlightViewHolder2 entry, int i) {
    this.mode=i;
    this.owner = owner;
    this.entry = entry;
  }

  @Override
  public final void onClick(DialogInterface dialog,int which) {
      BibleView view;
      HighlightsFragment outOfStep;
      switch (this.mode) {
          case 0:
              outOfStep = owner;
              view = (BibleView) outOfStep.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
              // which indexes owner.highlightIds, so the dialog items must be in the same order as
              // that array.
              HighlightsFragment.database.setHighlight(entry.highlightId, outOfStep.highlightIds[which]);
              if (null != view) {
                  view.addHighlight(entry.highlightId, outOfStep.highlightIds[which]);
              }

              int position = entry.position;
              // The list is only touched while the fragment is attached; the database change stays
              // either way.
              if (outOfStep.isAdded()) {
                  outOfStep.adapter.remove((ContentValues) outOfStep.adapter.items.get(position));
                  outOfStep.adapter.notifyDataSetChanged();
              }
              break;
          default:
              outOfStep = owner;
              HighlightsFragment verseTapMenuFragment = outOfStep;
              view = (BibleView) verseTapMenuFragment.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
              BibleDatabase highlightsDb = HighlightsFragment.database;
              String[] args = new String[]{Integer.toString(entry.highlightId)};
              // The raw database handle is used directly below, so it is opened first.
              highlightsDb.ensureOpen();
              // Deletes every h_entries row whose bibleID equals the entry's highlightId; which is
              // not used in this branch.
              highlightsDb.database.delete("h_entries", "bibleID=?", args);
              if (null != view) {
                  // 0 clears the highlight for this entry in the open Bible view.
                  view.addHighlight(entry.highlightId, 0L);
              }

              position = entry.position;
              if (outOfStep.isAdded()) {
                  outOfStep.adapter.remove((ContentValues) outOfStep.adapter.items.get(position));
                  outOfStep.adapter.notifyDataSetChanged();
              }
              break;
      }
  }
}
