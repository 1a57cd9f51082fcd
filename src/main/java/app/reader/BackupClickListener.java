/*
 * Serves every button on the backup screen through one listener class whose constant `which`
 * selects the action on each click. Values 0 and 1 open centered DialogPlus dialogs whose
 * dismissal is passed to BackupResultHandler with codes 2 and 1. Values 2 and 3 hand system
 * pickers to the owner's importPicker and folderPicker launchers. Value 4 asks before removing the
 * owner's automatic backups, and any other value starts a backup run on the owner unless one is
 * already loading.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import org.zendalin.blb.R;

import app.audio.AudioCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import app.prefs.PreferenceStore;

public final class BackupClickListener implements View.OnClickListener {
	/**
	 * Fixed at construction, so one instance always performs the same action.
	 */
	public final int which;
	public final BackupFragment owner;

	public BackupClickListener(BackupFragment fRAGMENT, int which) {
		this.which       = which;
		owner = fRAGMENT;
	}


		@Override
	public final void onClick(View v) {
		switch (which) {
			case 0:
				int					widthInPixels;
				int					margin;
				DialogPlusBuilder	dialogBuilder;
				ViewHolder	viewHolder;

				widthInPixels = owner.activity.getResources().getDisplayMetrics().widthPixels;
				// Screen density truncated to an int; for example, 2.625 becomes 2 and is used as
				// the pixels-per-unit scale below.
				margin = (int)owner.activity.getResources().getDisplayMetrics().density;

				// Set result message
				viewHolder = new ViewHolder(R.layout.backup_what_happened);
				dialogBuilder = DialogPlus.newDialog(owner.activity);
				dialogBuilder.setContentHolder(viewHolder);
				dialogBuilder.setGravity(Gravity.CENTER);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setOnDismissListener(new BackupResultHandler(owner, 2));
				dialogBuilder.setMargin(10*4, 30*2, 10*4, 10*4);
				// Caps the width at 450 units but keeps 10 units of screen free, e.g. density 3 on
				// a 1080 px screen gives min(1350, 1050) = 1050.
				dialogBuilder.setContentWidth(Math.min(450*margin, widthInPixels-10*margin));
				dialogBuilder.create().show();
				break;

			case 1:
				int					widthInPixels1;
				int					margin1;
				DialogPlusBuilder	dialogBuilder1;
				ViewHolder	viewHolder1;
				DialogPlus			dialog;

				PreferenceStore		preferenceStore;
				Holder		dialogHolder;

				widthInPixels1 = owner.activity.getResources().getDisplayMetrics().widthPixels;
				margin1 = (int)owner.activity.getResources().getDisplayMetrics().density;

				// Where are our preferences stored
				preferenceStore = new PreferenceStore(owner.activity);

				// build the dialog
				viewHolder1 = new ViewHolder(R.layout.restore_prefs);
				dialogBuilder1 = DialogPlus.newDialog(owner.activity);
				dialogBuilder1.setContentHolder(viewHolder1);
				dialogBuilder1.setGravity(Gravity.CENTER);
				dialogBuilder1.setCancelable(true);
				dialogBuilder1.setOnDismissListener(new BackupResultHandler(owner, 1));
				dialogBuilder1.setMargin(10*4, 30*2, 10*4, 10*6);
				dialogBuilder1.setContentWidth(Math.min(450*margin1, widthInPixels1-10*margin1));
				// Clicks inside the restore dialog go to AudioCallback with the same
				// PreferenceStore whose values fill the switches.
				dialogBuilder1.setOnClickListener(new AudioCallback(3, preferenceStore));
				dialog = dialogBuilder1.create();

				// show the stored settings
				dialogHolder = viewHolder1;
				((SwitchMaterial)dialogHolder.getInflatedView().findViewById(R.id.appAutoSave)).setChecked(preferenceStore.prefs.getBoolean("APP_AUTOSAVE", true));
				((SwitchMaterial)dialogHolder.getInflatedView().findViewById(R.id.restoreNotes)).setChecked(preferenceStore.prefs.getBoolean("BU_RESTORE_NOTES", false));
				((SwitchMaterial)dialogHolder.getInflatedView().findViewById(R.id.restoreFavorites)).setChecked(preferenceStore.prefs.getBoolean("BU_RESTORE_FAVORITES", false));
				((SwitchMaterial)dialogHolder.getInflatedView().findViewById(R.id.restoreHighlights)).setChecked(preferenceStore.prefs.getBoolean("BU_RESTORE_HIGHLIGHTS", false));
				((SwitchMaterial)dialogHolder.getInflatedView().findViewById(R.id.restoreHistory)).setChecked(preferenceStore.prefs.getBoolean("BU_RESTORE_HISTORY", false));
				// The switches show stored values, defaulting to autosave on and every restore
				// option off when a key is unset.
				dialog.show();
				break;

			case 2:
				Intent starter = new Intent(Intent.ACTION_GET_CONTENT);
				starter.addCategory(Intent.CATEGORY_OPENABLE);
				// Lets the user pick several files of any type at once; the chosen files come back
				// through the owner's importPicker.
				starter.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
				starter.setType("*/*");
				owner.importPicker.launch(Intent.createChooser(starter, "Select file(s)"));
				break;

			case 3:
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// Asks for a whole folder tree; the result is handled by the owner's folderPicker.
				owner.folderPicker.launch(intent);
				break;

			case 4:
				AlertDialog.Builder	builder;
				int					buCount;
				List<BackupInfo>	buToRemoved;

				buToRemoved = new ArrayList<BackupInfo>();
				// Only entries flagged as automatic backups are offered for removal; manual ones
				// stay.
				for (BackupInfo backupInfo : owner.backups) {
					if (backupInfo.autoBackup) {
						buToRemoved.add(backupInfo);
					}
				}
				buCount = buToRemoved.size();
				// With no automatic backups, no dialog is shown and nothing happens.
				if (buCount>0) {
					builder = new AlertDialog.Builder(owner.getActivity());
					// Uses the singular message for exactly one backup and the plural form with
					// the count otherwise, e.g. "3".
					builder.setMessage(buCount==1 ? owner.activity.getString(R.string.alert_remove_backup) : owner.activity.getString(R.string.alert_remove_backups, buCount));
					builder.setTitle(R.string.title_remove_backups);
					builder.setPositiveButton(R.string.remove, new DialogClickListener2(owner, buToRemoved, 0));
					builder.setNegativeButton(R.string.cancel, new DialogClickListener(0));
					builder.create().show();
				}
				break;

			default:
				synchronized ("doBackup") {
					// Checking and setting loading together means a second tap while a backup runs
					// starts nothing.
					if (owner.loading==false) {
						owner.loading = true;
						// The backup begins from the first entry.
						owner.selectedIndex = 0;

						// hide the restore buttons while the backup runs
						owner.binding.iconImage.setVisibility(View.GONE);
						owner.binding.fourthButton.setVisibility(View.GONE);

						(new StartupTask(0, owner)).n0();
					}
				}
				break;
		}
	}
}
