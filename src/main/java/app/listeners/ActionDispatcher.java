package app.listeners;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

import app.reader.BackupFragment;
import app.reader.BackupRestoreTask;
import app.reader.BibleItemViewHolder;

/**
 * Dismiss listener of the restore-one-backup dialog (mode 24). The dialog closes only through its
 * buttons; Cancel clears the fragment's loading flag first, so a flag still set means Restore.
 */
public final class ActionDispatcher implements OnDismissListener {
    public final BackupFragment fragment;
    public final int mode;
    public final BibleItemViewHolder entry;

    public ActionDispatcher(BackupFragment fragment, int mode, BibleItemViewHolder entry) {
        this.fragment = fragment;
        this.mode = mode;
        this.entry = entry;
    }

    @Override
    public final void onDismiss(DialogPlus dialog) {
        if (this.fragment.loading) {
            new BackupRestoreTask(this.fragment, dialog, this.entry).n0();
        }
    }
}
