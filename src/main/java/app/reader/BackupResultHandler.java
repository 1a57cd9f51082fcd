/*
 * Handles what comes back from the backup screen's pickers, and the dismissal of its dialog, for a
 * shared BackupFragment, with the mode fixed when the handler is built. In mode 3 a returned pick
 * imports every chosen document through the fragment and reports the total in a dialog. Any other
 * mode copies each auto backup the fragment lists into the document tree the user picked.
 * Dismissing the dialog clears the fragment's loading flag.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.zendalin.blb.R;

public final class BackupResultHandler
	implements OnDismissListener, ActivityResultCallback<ActivityResult>
{
	public final int mode;
	public final BackupFragment f;

	public BackupResultHandler(BackupFragment f, int mode)
	{
		this.mode = mode;
		this.f = f;
	}

	@Override
	public void onDismiss(DialogPlus dialog)
	{
		// Every branch clears loading, so a dismissal ends the loading state whatever the mode.
		switch (mode) {
			case 0:
				f.loading = false;
				break;
			case 1:
				f.loading = false;
				break;
			default:
				f.loading = false;
				break;
		}
	}

	@Override
	public void onActivityResult(ActivityResult any)
	{
		switch (mode)
		{
			case 3: 
			{
				ActivityResult r = (ActivityResult) any;
				if (r.getResultCode() != android.app.Activity.RESULT_OK) return;
				Intent d = r.getData();
				if (d == null) break;
				// A single pick arrives as getData; a multiple pick leaves it null and lists the
				// documents in the ClipData, and the import counts of those items are summed.
				Uri u = d.getData();
				int i = 0;
				if (u == null) {
					ClipData c = d.getClipData();
					if (c == null) break;
					for (int i2 = 0; i2 < c.getItemCount(); i2++) {
						Uri u2 = c.getItemAt(i2).getUri();
						i += f.importBackup(u2);
					}
				}
				else i = f.importBackup(u);
				AlertDialog.Builder b = new AlertDialog.Builder(f.getActivity());
				String message = "";
				// The message follows the total: 1 gives the singular text, 3 gives the plural
				// text with 3 filled in, and 0 gives the none text; the list is refreshed only
				// when something was imported.
				if (i == 1) {
					message = f.activity.getString(R.string.bu_import_one);
					f.refresh();
				}
				else if (i > 1) {
					message = f.activity.getString(R.string.bu_import_more, Integer.valueOf(i));
					f.refresh();
				}
				else message = f.activity.getString(R.string.bu_import_zero);
				b.setMessage(message);
				b.setTitle(R.string.bu_rs_import);
				b.setPositiveButton(R.string.ok, new DialogClickListener(0));
				b.create().show();
			}
				break;
			default: {
				ActivityResult r = (ActivityResult) any;
				if (r.getResultCode() != android.app.Activity.RESULT_OK) break;
				Intent d = r.getData();
				if (d == null) break;
				Uri u = d.getData();
				ArrayList<BackupInfo> a = new ArrayList<BackupInfo>();
				for (BackupInfo i: f.backups) {
					if (i.autoBackup) a.add(i);
				}
				if (a.size() > 0) {
					// copy each auto backup into the chosen tree, reusing a file of the same name
					for (BackupInfo i: a) {
						// The source is the backup's path under the agent's backup directory, and
						// its bare file name is the one looked up in the tree.
						File x = new File(BibleBackupAgent.backupDir+"/"+i.path);
						Context v = f.activity;
						DocumentFile tree = DocumentFile.fromTreeUri(f.activity, u);
						DocumentFile file = tree.findFile(x.getName());
						if (file == null) file = tree.createFile("application/octet-stream", x.getName());
						if (file != null) {
							try {
								// Mode "wt" truncates, so a reused document is overwritten rather
								// than appended to; try-with-resources closes both streams.
								OutputStream os = f.activity.getContentResolver().openOutputStream(file.getUri(), "wt");
								try (os; InputStream is = Files.newInputStream(x.toPath())) {
									IOUtils.copy(is, os);
								}
							}
							catch (IOException e) { 
								// A failure is logged and the loop goes on to the next backup.
								Log.e("APP_BACKUP", "Failed to export "+x.getName());
							}
						}
					}
				}
			}
		}
	}
}
