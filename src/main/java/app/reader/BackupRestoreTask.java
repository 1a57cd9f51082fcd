/*
 * Restores one backup entry for BackupFragment and reports the outcome. m0 runs the restore for
 * the entry's key and records success in restored; w0 reads that flag to choose the message,
 * clears the fragment's loading state and the backup manager's context and activity, then
 * recreates the activity. x0 swaps the dialog's buttons for a please-wait label.
 */
package app.reader;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;

import java.io.IOException;

import org.zendalin.blb.R;

public final class BackupRestoreTask extends androidx.fragment.app.l_2 {
    public final BackupFragment host;
    public final DialogPlus dialogHost;
    public final BibleItemViewHolder backupEntry;
    public boolean restored = false;

    public BackupRestoreTask(BackupFragment backupFragment, DialogPlus dialogHost, BibleItemViewHolder backupViewHolder) {
        super(6);
        this.host = backupFragment;
        this.dialogHost = dialogHost;
        this.backupEntry = backupViewHolder;
    }

    @Override
    public final void m0() {
        try {
            // An IOException skips the flag below, leaving restored false so w0 shows the failure
            // message.
            host.backupManager.doRestore(backupEntry.key);
            this.restored = true;
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void w0() {
        if (restored)
            host.activity.showMessage(R.string.bu_restored);
        else
            host.activity.showMessage(R.string.bu_rs_failed);

        host.loading = false;
        host.backupManager.context = null;
        host.backupManager.activity = null;
        B0();
        host.activity.recreate();
    }

    @Override
    public final void x0() {
        View customView = dialogHost.getHolderView();

        customView.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        customView.findViewById(R.id.restoreButton).setVisibility(View.GONE);
        customView.findViewById(R.id.bu_rs_please_wait).setVisibility(View.VISIBLE);
    }
}
