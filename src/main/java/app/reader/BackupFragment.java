/*
 * Shows the backup screen, lists stored backups and copies picked backup files into the backup
 * folder. onCreate has to run first: it builds the BibleBackupAgent, keeps its checkEnvironment
 * result in status, and registers the back callback and two activity-result launchers.
 * onCreateView wraps the layout's views in a ControlPanelBinding. refresh then rebuilds the list
 * and wires the buttons according to status, and it runs both after view creation and on every
 * resume. onDestroy drops the agent's references to the activity and unregisters the launchers.
 */
package app.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j0;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import app.binding.ControlPanelBinding;
import app.util.BundleFactory;
import org.apache.commons.io.FileUtils;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public class BackupFragment extends Fragment {

	public BibleReaderActivity activity;
	public ControlPanelBinding binding;
	public FirebaseAnalytics analytics;
	public BibleBackupAgent backupManager;
	public BackupListAdapter adapter;
	public ArrayList<BackupInfo> backups;
	public ListView listView;

	public ActivityResultLauncher<Intent> importPicker;
	public ActivityResultLauncher<Intent> folderPicker;

	/**
	 * Holds checkEnvironment's result after onCreate; refresh acts on 0, 1 and 2 only, so with 99
	 * or any other value it just blanks the title and hides the first button.
	 */
	public int status = 99;
	public boolean loading = true;
	/**
	 * Reset to 0 on every status-0 refresh, so an index into the previous backups list is not
	 * carried over to the new one.
	 */
	public int selectedIndex = 0;

	///															onBackPressed Handler
	public final j0 backCallback = new j0(1, this);

	///																			init
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BibleReaderActivity) getActivity();
		backupManager = new BibleBackupAgent(activity);
		status = backupManager.checkEnvironment();
		analytics = activity.getAnalytics();

		///																									Handlers
		requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);

		// The androidx result API requires launchers to be registered here, before the fragment is
		// started; the two differ only in the code 3 or 4 given to BackupResultHandler.
		importPicker = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BackupResultHandler(this, 3));
		folderPicker = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BackupResultHandler(this, 4));
	}

	///																												Layout -- FRAGMENT VIEW
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.createActionBar(R.drawable.ic_restore_300, R.drawable.ic_home, R.string.backups);

		View rootview = inflater.inflate(R.layout.app_backup_main, container, false);

		///	Bind each required view; the first one that is missing is reported by its id
		int missingId = R.id.barrier2;
		// missingId always holds the id of the view being checked, so when any lookup returns null
		// control falls through to the throw with that id; e.g. a missing bu_banner reports
		// bu_banner's resource name. The barrier and banner are checked but not kept in the
		// binding.
		if ((Barrier) c4_2.w(rootview, R.id.barrier2) != null) {
			missingId = R.id.bottom_divider;
			View bottomDivider = c4_2.w(rootview, R.id.bottom_divider);
			if (bottomDivider != null) {
				missingId = R.id.bu_banner;
				if ((TextView) c4_2.w(rootview, R.id.bu_banner) != null) {
					missingId = R.id.bu_rs_list;
					ListView buRsList = (ListView) c4_2.w(rootview, R.id.bu_rs_list);
					if (buRsList != null) {
						missingId = R.id.createBackup;
						Button createBackup = (Button) c4_2.w(rootview, R.id.createBackup);
						if (createBackup != null) {
							missingId = R.id.deleteBackups;
							Button deleteBackups = (Button) c4_2.w(rootview, R.id.deleteBackups);
							if (deleteBackups != null) {
								missingId = R.id.exportBackups;
								Button exportBackups = (Button) c4_2.w(rootview, R.id.exportBackups);
								if (exportBackups != null) {
									missingId = R.id.importBackups;
									Button importBackups = (Button) c4_2.w(rootview, R.id.importBackups);
									if (importBackups != null) {
										missingId = R.id.listviewHeader;
										TextView listviewHeader = (TextView) c4_2.w(rootview, R.id.listviewHeader);
										if (listviewHeader != null) {
											missingId = R.id.restore_settings;
											ImageView restoreSettings = (ImageView) c4_2.w(rootview, R.id.restore_settings);
											if (restoreSettings != null) {
												missingId = R.id.what_happened;
												TextView whatHappened = (TextView) c4_2.w(rootview, R.id.what_happened);
												if (whatHappened != null) {
													binding = new ControlPanelBinding((ConstraintLayout) rootview, bottomDivider, buRsList,
															createBackup, deleteBackups, exportBackups, importBackups, listviewHeader,
															restoreSettings, whatHappened);
													listView = buRsList;
													// Sets whatever the adapter field holds at this
													// point; refresh, which onViewCreated calls right
													// after, installs a new adapter over the loaded
													// backups when status is 0.
													listView.setAdapter(adapter);
													return binding.rootLayout;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		String resourceName = rootview.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	///																			destroy
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Clearing the agent's context and activity means the agent no longer refers to the
		// destroyed activity.
		backupManager.context = null;
		backupManager.activity = null;
		importPicker.unregister();
		folderPicker.unregister();
	}

	///																									Update the list
	@Override
	public final void onResume() {
		super.onResume();
		// The same bundle is logged under two event names, one generic screen view and one
		// specific to this screen.
		Bundle bundle = BundleFactory.of("screen_name", "APP_BACKUP", "screen_class", "APP_BACKUP");
		analytics.logEvent("SCREEN_VIEW", bundle);
		analytics.logEvent("APP_BACKUP", bundle);
		// Rebuilding here as well as in onViewCreated makes the list reflect backups added or
		// removed while another screen was in front.
		this.refresh();
		activity.refreshUi();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		this.refresh();
	}

	///																							IMPORT
	public final int importBackup(Uri uri) {
		File output;
		ParcelFileDescriptor input;
		BibleReaderActivity activity = this.activity;
		// Returns 1 only when the document ends up in the backup folder, and 0 on every other
		// path, including a null descriptor or any exception while copying or moving.
		String mime = DocumentFile.fromSingleUri(activity, uri).getType();

		///													Directories and unknown types are skipped
		if (
				("vnd.android.document/directory".equals(mime) || TextUtils.isEmpty(mime))
		) {
			return 0;
		}
		String filename = DocumentFile.fromSingleUri(activity, uri).getName();

		///																									Only backup file names are accepted
		if (null == filename || !filename.matches("^\\d+\\.[a-f0-9]+_(?:auto)?backup\\.blb$")) {
			return 0;
		}
		// The copy lands in importsDir first, so a file that fails the check below never reaches
		// backupDir and is deleted instead.
		output = new File(BibleBackupAgent.importsDir, filename);
		try {
			input = activity.getContentResolver().openFileDescriptor(uri, "r");
			if (null != input) {
				try {
					FileUtils.copyInputStreamToFile(new FileInputStream(input.getFileDescriptor()), output);
				} finally {
					// The descriptor is closed in finally so it is released even when the copy
					// throws; that exception then reaches the outer catch and the method returns
					// 0.
					input.close();
				}

				///													Verify the imported file
				if (BibleBackupAgent.isBackupFile(output)) {
					///											move the file into the backup folder
					FileUtils.moveFile(output, new File(BibleBackupAgent.backupDir, filename));
					return 1;
				}
				FileUtils.forceDelete(output);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	///																									refresh data
	public final void refresh() {
		// Title and first button are reset before the switch, so statuses 1, 2 and any unhandled
		// value show neither the select prompt nor that button.
		binding.titleText.setText(R.string.emptyText);
		binding.firstButton.setVisibility(View.GONE);
		switch (status) {

			///										This is default and rebuilds the list except in the case of an error
			case 0:
				backups = backupManager.listBackups();
				adapter = new BackupListAdapter(activity, backups);
				listView.setAdapter(adapter);
				binding.firstButton.setVisibility(View.VISIBLE);
				loading = false;
				selectedIndex = 0;
				binding.iconImage.setVisibility(View.VISIBLE);
				binding.fourthButton.setVisibility(View.VISIBLE);
				binding.thirdButton.setVisibility(View.GONE);
				binding.secondButton.setVisibility(View.GONE);
				if (backups.size() > 0) {
					// With no backups the title stays at the empty text set above.
					binding.titleText.setText(R.string.bu_rs_select);
				}
				// Each clickable view gets its own BackupClickListener, whose code 0 to 5 selects
				// the action; the listeners are re-created on every status-0 refresh.
				binding.subtitleText.setOnClickListener(new BackupClickListener(this, 0));
				binding.iconImage.setOnClickListener(new BackupClickListener(this, 1));
				binding.fourthButton.setOnClickListener(new BackupClickListener(this, 2));
				binding.thirdButton.setOnClickListener(new BackupClickListener(this, 3));
				binding.secondButton.setOnClickListener(new BackupClickListener(this, 4));
				binding.firstButton.setOnClickListener(new BackupClickListener(this, 5));
				listView.setOnItemClickListener(new ListItemClickHandler(0, this));
				listView.setOnItemLongClickListener(new EntryLongClickListener(0, this));
				return;

			///																				Storage not available
			case 1:
				binding.titleText.setText(R.string.bu_rs_spacefail);
				// No list is loaded here; the adapter field, possibly left from an earlier
				// status-0 refresh, is put back on the list.
				listView.setAdapter(adapter);
				return;

			///																				Crypto check failed
			case 2:
				binding.titleText.setText(R.string.bu_rs_crytofail);
				listView.setAdapter(adapter);
		}
	}
}
