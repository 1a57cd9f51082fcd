/*
 * onClick ignores both the DialogInterface and the button index and asks the owning
 * NotebookListFragment to dismissDialog; n_2 attaches it as the Cancel button of the New Notebook
 * dialog.
 */
package app.reader;

import android.content.DialogInterface;

/**
 * Cancel button of the notebook dialogs: closes the fragment's dialog.
 */
public final class NotebookCancelListener implements DialogInterface.OnClickListener {
    public final NotebookListFragment owner;
    public final int kind;

    public NotebookCancelListener(NotebookListFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.owner.dismissDialog();
    }
}
