/*
 * Handles the negative button of the favorites-category remove dialog. Every kind value calls
 * dismissRemoveDialog on the owner, and the clicked button index is ignored.
 */
package app.reader;

import android.content.DialogInterface;

public final class DialogNegativeListener implements DialogInterface.OnClickListener {
    public final FavoritesCategoriesFragment owner;
    public final int kind;

    public DialogNegativeListener(FavoritesCategoriesFragment owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.owner.dismissRemoveDialog();
                return;
            default:
                this.owner.dismissRemoveDialog();
                return;
        }
    }
}
