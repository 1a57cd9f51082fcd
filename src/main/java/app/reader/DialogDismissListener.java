/*
 * Handles a dialog button click by always asking the owning verse-tap menu fragment to dismiss its
 * dialog. The kind value only chooses among three branches that all do the same thing, and the
 * clicked button index is never read.
 */
package app.reader;

import android.content.DialogInterface;

/** Handles dismissal of a dialog by calling dismissDialog(). */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
  public final VerseTapMenuFragment owner;
  public final int kind;

  /**
   * Here i becomes kind, which onClick switches on; no kind value changes the outcome.
   */
  public DialogDismissListener(VerseTapMenuFragment owner, int i) {
    this.kind = i;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {

    switch (this.kind) {
      case 0:
        VerseTapMenuFragment verseTapMenuFragment = this.owner;
        String[] strArr = VerseTapMenuFragment.bibleText;
        verseTapMenuFragment.dismissDialog();
        return;
      case 1:
        VerseTapMenuFragment verseTapMenuFragment2 = this.owner;
        String[] strArr2 = VerseTapMenuFragment.bibleText;
        verseTapMenuFragment2.dismissDialog();
        return;
      default:
        VerseTapMenuFragment verseTapMenuFragment3 = this.owner;
        String[] strArr3 = VerseTapMenuFragment.bibleText;
        verseTapMenuFragment3.dismissDialog();
        return;
    }
  }
}
