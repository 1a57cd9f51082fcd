/*
 * Dialog button listener whose action is picked by the mode given at construction. The notebook
 * remove dialog's cancel button passes 0, which returns at once and leaves dismissal to the dialog
 * itself.
 */
package app.reader;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogClickListener(int mode) {
        this.mode = mode;
    }

    private final void handleClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                return;
            default:
                // Only reads the menu's static labels; nothing else happens.
                String[] labels = VerseTapMenuFragment.bibleText;
                return;
        }
    }
}
