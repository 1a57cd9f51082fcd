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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.zendalin.blb.R;

public final class BackupResultHandler
	implements l8.m_2, androidx.activity.result.b_2
{
	public final int mode;
	public final BackupFragment f;

	public BackupResultHandler(BackupFragment f, int mode)
	{
		this.mode = mode;
		this.f = f;
	}

	@Override
	public void onDismiss()
	{
		// Every mode clears the loading flag.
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
	public void a(Object any)
	{
		switch (mode)
		{
			case 3: 
			{
				androidx.activity.result.a_2 r = (androidx.activity.result.a_2) any;
				// A cancelled pick returns with no dialog. A missing intent or clip data also ends
				// without a dialog.
				if (r.s != android.app.Activity.RESULT_OK) return;
				Intent d = r.u;
				if (d == null) break;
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
				AlertDialog.Builder b = new AlertDialog.Builder(f.j());
				String message = "";
				// Shows a count-based message, and refreshes only when at least one backup was
				// imported.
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
				androidx.activity.result.a_2 r = (androidx.activity.result.a_2) any;
				if (r.s != android.app.Activity.RESULT_OK) break;
				Intent d = r.u;
				if (d == null) break;
				Uri u = d.getData();
				ArrayList<BackupInfo> a = new ArrayList<BackupInfo>();
				for (BackupInfo i: f.backups) {
					if (i.autoBackup) a.add(i);
				}
				if (a.size() > 0) {
					// copy each auto backup into the chosen tree, reusing a file of the same name
					for (BackupInfo i: a) {
						File x = new File(BibleBackupAgent.backupDir+"/"+i.path);
						Context v = f.activity;
						String z;
						String y = DocumentsContract.getTreeDocumentId(u);
						// A document URI supplies its own ID; otherwise the root of the tree is
						// used.
						if (DocumentsContract.isDocumentUri(v, u) == true) {
							z = DocumentsContract.getDocumentId(u);
						}
						else z = y;
						if (z == null) {
							throw new IllegalArgumentException("Could not get document ID from Uri: "+u);
						}
						Uri u2 = DocumentsContract.buildDocumentUriUsingTree(u, z);
						if (u2 == null) {
							throw new NullPointerException(
								"Failed to build documentUri from a tree: "+u
							);
						}
						String displayName = x.getName();

						l1.l0_2 file = null;
						ContentResolver r2 = v.getContentResolver();
						Uri uri = u2;
						String mimeType = "application/octet-stream";
						{
							l1.l0_2 documentFile = null;
							Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
								uri, DocumentsContract.getDocumentId(uri)
							);
							ArrayList<Uri> u3 = new ArrayList<Uri>();
							Cursor c = null;
							try {
								// A failed query is only logged, which leaves no children, so a
								// new document is created.
								c = r2.query(childrenUri, new String[] { Document.COLUMN_DOCUMENT_ID }, null, null, null);
								while (c.moveToNext() == true) {
									u3.add(DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0)));
								}
							}
							catch (Exception e) { Log.w("DocumentFile", "Failed query: " + e); }
							finally {
								if (c != null) {
									try { w.d_2.f(c); }
									catch (RuntimeException x1) { throw x1; }
									catch (Exception x2) {}
								}
							}
							Uri[] a2 = u3.toArray(new Uri[0]);
							// Inside this block, f is the array of children. Outside it, f is the
							// fragment again.
							l1.l0_2[] f = new l1.l0_2[a2.length];
							for (int i2 = 0; i2 < a2.length; i2++) {
								Uri uri2 = a2[i2];
								f[i2] = new l1.l0_2(v, 26, uri2);
							}
							for (l1.l0_2 d0: f) {
								String name = m4.a_2.q((Context) d0.u_3, (Uri) d0.v, Document.COLUMN_DISPLAY_NAME);
								// The first child with the same display name is overwritten.
								// Otherwise a new document is created, and if that fails, this
								// backup is skipped.
								if (displayName.equals(name)) {
									documentFile = d0;
									break;
								}
							}
							if (documentFile == null) {
								Uri documentUri = null;
								try {
									documentUri = DocumentsContract.createDocument(
										v.getContentResolver(), uri, mimeType, displayName
									);
								}
								catch (Exception e) {}
								if (documentUri != null) {
									documentFile = new l1.l0_2(v, 26, documentUri);
								}
							}
							file = documentFile;
						}
						if (file != null) {
							try {
								OutputStream os = f.activity.getContentResolver().openOutputStream((Uri) file.v);
								try (InputStream is = Files.newInputStream(x.toPath())) {
									s9.d_2.a(is, os);
								}
							}
							catch (IOException e) { 
								// A failed copy is logged and the loop moves on to the next
								// backup.
								Log.e("APP_BACKUP", "Failed to export "+x.getName());
							}
						}
					}
				}
			}
		}
	}
}
