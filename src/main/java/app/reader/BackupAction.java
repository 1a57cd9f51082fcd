package app.reader;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import org.zendalin.blb.R;

/**
 * Button listener of the restore-one-backup dialog (mode 0). Both buttons close the dialog; its
 * dismiss listener (ActionDispatcher) runs the restore unless Cancel cleared the loading flag.
 */
public final class BackupAction implements OnClickListener {
    public final BackupFragment fragment;
    public final int mode;

    public BackupAction(BackupFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogPlus dialog, View view) {
        int id = view.getId();
        if (id == R.id.cancelButton) {
            this.fragment.loading = false;
            dialog.dismiss();
        } else if (id == R.id.restoreButton) {
            dialog.dismiss();
        }
    }
}
