/*
 * Runs one of two jobs, chosen by kind: kind 0 makes a backup through the owning BackupFragment's
 * backupManager, and any other kind does the launcher's first-run and upgrade work. m0 does the
 * work and stores its outcome in result, and w0 reads result to update the screen, so m0 must
 * finish before w0 runs. For the launcher kind, m0 seeds preferences, copies bundled databases and
 * migrates the Versions table. It then checks installed versions against the files on disk and
 * last records the current version code. w0 either shows a closing error dialog or opens
 * BibleReaderActivity.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.CheckTSKWorker;
import org.zendalin.blb.MainAppLauncher;
import org.zendalin.blb.R;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.apache.commons.io.FileUtils;
import app.prefs.PreferenceStore;

public final class StartupTask extends androidx.fragment.app.l_2 {
    /**
     * The meaning depends on kind. For kind 0, true means the backup succeeded. For the launcher
     * kind, true means a step failed and the app must close. It starts false, so a launcher run
     * that reaches the end leaves it false.
     */
    public boolean result = false;
    /**
     * Cast to BackupFragment when kind is 0 and to MainAppLauncher otherwise; pairing the wrong
     * type with a kind throws ClassCastException at the cast in m0 or w0.
     */
    public final Object owner;
    /**
     * Only 0 is matched explicitly; every other value takes the launcher path in both m0 and w0.
     */
    public final int kind;

    public StartupTask(int kind, Object owner) {
        super(6);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void m0() {
        int i = this.kind;
        switch (i) {
            case 0: {
                BackupFragment backupFragment = (BackupFragment) this.owner;
                try {
                    // doBackup's boolean becomes result directly. An IOException is caught and
                    // leaves result false, so w0 then reports bu_failed.
                    boolean z = backupFragment.backupManager.doBackup(false);
                    this.result = z;
                    break;
                } catch (IOException e) {
                    break;
                }
            }
            default: {
                MainAppLauncher mainAppLauncher = (MainAppLauncher) this.owner;
                // The isBeta resource must parse as an integer or Integer.parseInt throws
                // NumberFormatException; the value 1 marks a beta build below.
                int beta = Integer.parseInt(mainAppLauncher.getString(R.string.isBeta));
                try {
                    // Reads this package's own info: pendingTarget gets the version name and
                    // sessionStart the version code, using the long form on API 28 and later. If
                    // the lookup throws NameNotFoundException, both fields keep the values they
                    // had before.
                    PackageInfo packageInfo = mainAppLauncher.getPackageManager().getPackageInfo(mainAppLauncher.getPackageName(), 0);
                    mainAppLauncher.pendingTarget = packageInfo.versionName;
                    if (Build.VERSION.SDK_INT >= 28) {
                        mainAppLauncher.sessionStart = packageInfo.getLongVersionCode();
                    } else {
                        mainAppLauncher.sessionStart = (long) packageInfo.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // getLong takes the default first and the key second. The stored BLB_VERSION,
                // written at the end of the last successful run, replaces sessionEnd, and
                // sessionEnd keeps its own value when nothing is stored.
                mainAppLauncher.sessionEnd = mainAppLauncher.appInitializer.getLong(mainAppLauncher.sessionEnd, "BLB_VERSION");
                if (beta == 1) {
                    // Forcing 1 on beta builds sends every beta launch through the first-run
                    // branch below and skips the steps guarded by sessionEnd > 1.
                    mainAppLauncher.sessionEnd = 1;
                }
                long j = mainAppLauncher.sessionEnd;
                PreferenceStore preferenceStore = mainAppLauncher.appInitializer;
                // First run or upgrade: write back every stored setting with its default
                if (j == 1 || j < mainAppLauncher.sessionStart) {
                    // Each put writes back the current value read with a fallback, so existing
                    // user choices survive and only absent keys get the default. For example, a
                    // stored "NKJV" is rewritten as "nkjv", matching the lowercase names compared
                    // during the check against files below.
                    preferenceStore.putString("BIBLE_VERSION_01", preferenceStore.prefs.getString("BIBLE_VERSION_01", "kjv").toLowerCase());
                    preferenceStore.putString("BIBLE_VERSION_02", preferenceStore.prefs.getString("BIBLE_VERSION_02", "nkjv").toLowerCase());
                    preferenceStore.putBoolean("BIBLE_PARALLEL", preferenceStore.prefs.getBoolean("BIBLE_PARALLEL", false));
                    preferenceStore.putInt(preferenceStore.prefs.getInt("BIBLE_CHAPTERID", 1000), "BIBLE_CHAPTERID");
                    preferenceStore.putInt(preferenceStore.prefs.getInt("BIBLE_VERSE", 1), "BIBLE_VERSE");
                    preferenceStore.putInt(preferenceStore.prefs.getInt("BIBLE_TESTAMENT", 1), "BIBLE_TESTAMENT");
                    preferenceStore.putString("PORTRAIT_LANDSCAPE", preferenceStore.prefs.getString("PORTRAIT_LANDSCAPE", "off"));
                    preferenceStore.putBoolean("KEEP_SCREEN_ON", preferenceStore.prefs.getBoolean("KEEP_SCREEN_ON", false));
                    preferenceStore.putBoolean("DARK_THEME", preferenceStore.prefs.getBoolean("DARK_THEME", false));
                    preferenceStore.putBoolean("RED_LETTER", preferenceStore.prefs.getBoolean("RED_LETTER", true));
                    preferenceStore.putBoolean("VERSE_NUMS", preferenceStore.prefs.getBoolean("VERSE_NUMS", true));
                    preferenceStore.putBoolean("FOOT_NOTES", preferenceStore.prefs.getBoolean("FOOT_NOTES", true));
                    // When the previous version is below 1920, the value under BOOK_MARKS (default
                    // true) is carried into FAVOR_ITES. From 1920 on, FAVOR_ITES keeps its own
                    // value.
                    if (mainAppLauncher.sessionEnd < 1920) {
                        preferenceStore.putBoolean("FAVOR_ITES", preferenceStore.prefs.getBoolean("BOOK_MARKS", true));
                    } else {
                        preferenceStore.putBoolean("FAVOR_ITES", preferenceStore.prefs.getBoolean("FAVOR_ITES", true));
                    }
                    preferenceStore.putBoolean("SCRIPTURE_FILLIN", preferenceStore.prefs.getBoolean("SCRIPTURE_FILLIN", true));
                    preferenceStore.putBoolean("NOTES_AUTOSAVE", preferenceStore.prefs.getBoolean("NOTES_AUTOSAVE", true));
                    preferenceStore.putBoolean("PARA_MARKERS", preferenceStore.prefs.getBoolean("PARA_MARKERS", true));
                    preferenceStore.putBoolean("PERICOPE", preferenceStore.prefs.getBoolean("PERICOPE", true));
                    preferenceStore.putBoolean("OPEN_DYSLEXIC", preferenceStore.prefs.getBoolean("OPEN_DYSLEXIC", false));
                    preferenceStore.putInt(preferenceStore.prefs.getInt("FONT_SIZE", 110), "FONT_SIZE");
                    preferenceStore.putInt(preferenceStore.prefs.getInt("LINE_HEIGHT", 140), "LINE_HEIGHT");
                    preferenceStore.putInt(preferenceStore.prefs.getInt("SCROLL_SPEED", 10), "SCROLL_SPEED");
                    preferenceStore.putBoolean("COPY_ORDER", preferenceStore.prefs.getBoolean("COPY_ORDER", true));
                    preferenceStore.putString("CO_LINE", preferenceStore.prefs.getString("CO_LINE", "co_llrv"));
                    preferenceStore.putString("CO_PARAGRAPH", preferenceStore.prefs.getString("CO_PARAGRAPH", "co_prv"));
                    preferenceStore.putString("CO_REF_DELIMS", preferenceStore.prefs.getString("CO_REF_DELIMS", "co_rdn"));
                    preferenceStore.putString("CO_NUM_DELIMS", preferenceStore.prefs.getString("CO_NUM_DELIMS", "co_ndnn"));
                    preferenceStore.putBoolean("CO_ABBREV", preferenceStore.prefs.getBoolean("CO_ABBREV", false));
                    preferenceStore.putBoolean("CO_QUOTED", preferenceStore.prefs.getBoolean("CO_QUOTED", false));
                    preferenceStore.putBoolean("CO_SQRBRKT", preferenceStore.prefs.getBoolean("CO_SQRBRKT", true));
                    preferenceStore.putBoolean("CHAPTER_SWIPE", preferenceStore.prefs.getBoolean("CHAPTER_SWIPE", true));
                    preferenceStore.putBoolean("WLC_VOWELS", preferenceStore.prefs.getBoolean("WLC_VOWELS", true));
                    preferenceStore.putBoolean("WLC_CANTILLATIONS", preferenceStore.prefs.getBoolean("WLC_CANTILLATIONS", true));
                    preferenceStore.putBoolean("APP_AUTOSAVE", preferenceStore.prefs.getBoolean("APP_AUTOSAVE", true));
                    preferenceStore.putBoolean("BU_RESTORE_NOTES", preferenceStore.prefs.getBoolean("BU_RESTORE_NOTES", false));
                    preferenceStore.putBoolean("BU_RESTORE_FAVORITES", preferenceStore.prefs.getBoolean("BU_RESTORE_FAVORITES", false));
                    preferenceStore.putBoolean("BU_RESTORE_HIGHLIGHTS", preferenceStore.prefs.getBoolean("BU_RESTORE_HIGHLIGHTS", false));
                    preferenceStore.putBoolean("BU_RESTORE_HISTORY", preferenceStore.prefs.getBoolean("BU_RESTORE_HISTORY", false));
                    preferenceStore.putBoolean("KILL_ME", preferenceStore.prefs.getBoolean("KILL_ME", false));
                    preferenceStore.putBoolean("RESTART_ME", preferenceStore.prefs.getBoolean("RESTART_ME", false));
                    preferenceStore.putBoolean("REFRESH_ME", preferenceStore.prefs.getBoolean("REFRESH_ME", false));
                }
                // Skipped whenever sessionEnd is 1, which includes every beta launch.
                if (mainAppLauncher.sessionEnd > 1) {
                    preferenceStore.putBoolean("SHOW_NLT", preferenceStore.prefs.getBoolean("SHOW_NLT", true));
                }
                // These four keys are dropped on every launch, not only on first run or upgrade.
                preferenceStore.remove("YECTA_2024_Spring");
                preferenceStore.remove("YECTA_2025_Spring");
                preferenceStore.remove("SQLv4MIGRATE");
                preferenceStore.remove("SQLv4MIGRATE_2");
                // Next donation appeal defaults to one week from now
                preferenceStore.putLong(preferenceStore.getLong(System.currentTimeMillis() + 604800000L, "Donation_Appeal"), "Donation_Appeal");
                // The counter is seeded to 1 if absent, then read back and raised by one, so 1
                // becomes 2 and 5 becomes 6. Values of 0 or below are left as they are, and
                // Integer.MAX_VALUE stays put, so the increment cannot overflow.
                preferenceStore.putInt(preferenceStore.prefs.getInt("Donation_Appeal_Startup_Counter", 1), "Donation_Appeal_Startup_Counter");
                int i2 = mainAppLauncher.appInitializer.prefs.getInt("Donation_Appeal_Startup_Counter", 1);
                if (i2 > 0 && i2 < Integer.MAX_VALUE) {
                    i2++;
                }
                mainAppLauncher.appInitializer.putInt(i2, "Donation_Appeal_Startup_Counter");
                // Copy any bundled databases that are missing from the device
                int i3 = 0;
                // Walks the six entries of assetDirectories; each file is the entry plus ".blb"
                // under files/databases/v4/. Only a missing file is copied, from the asset of the
                // same name. Any leftover -journal file is deleted first so SQLite does not apply
                // an old rollback journal to the fresh copy.
                while (true) {
                    if (i3 >= 6) {
                        break;
                    }
                    String str = MainAppLauncher.assetDirectories[i3] + ".blb";
                    String str2 = mainAppLauncher.getFilesDir().getPath() + "/databases/v4/";
                    String str3 = str2 + str;
                    File file = new File(str3);
                    try {
                        boolean exists = file.exists();
                        if (!exists) {
                            String str4 = str2 + str + "-journal";
                            new File(str4).delete();
                            FileUtils.copyInputStreamToFile(mainAppLauncher.getAssets().open(str), file);
                        }
                        i3++;
                    } catch (IOException e) {
                        // An IOException while opening or copying sets the shared errorMessage and
                        // result true, then returns at once. BLB_VERSION is not updated, so the
                        // whole sequence runs again on the next start.
                        MainAppLauncher.errorMessage = "The BLB app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                        this.result = true;
                        return;
                    }
                }
                // Upgrade path, taken when the stored code is lower than the running one, for
                // example stored 2040 and running 2050. copyDatabases, createAssetDirectories and
                // copyHtmlAssets each report failure by returning true. Any such failure, or an
                // IOException, ends the run with result true.
                if (mainAppLauncher.sessionEnd < mainAppLauncher.sessionStart) {
                    if (MainAppLauncher.copyDatabases(mainAppLauncher, true)) {
                        this.result = true;
                        return;
                    }
                    try {
                        if (MainAppLauncher.createAssetDirectories(mainAppLauncher)) {
                            this.result = true;
                            return;
                        }
                        if (MainAppLauncher.copyHtmlAssets(mainAppLauncher)) {
                            this.result = true;
                            return;
                        }
                    } catch (IOException e2) {
                        this.result = true;
                        return;
                    }
                    // Unlike the loop above, the first defaultDatabases entry is copied even when
                    // it already exists, replacing the device copy on every upgrade.
                    String str6 = MainAppLauncher.defaultDatabases[0] + ".blb";
                    String str7 = mainAppLauncher.getFilesDir().getPath() + "/databases/v4/";
                    File file2 = new File(str7 + str6);
                    try {
                        String str8 = str7 + str6 + "-journal";
                        new File(str8).delete();
                        FileUtils.copyInputStreamToFile(mainAppLauncher.getAssets().open(str6), file2);
                    } catch (IOException e3) {
                        MainAppLauncher.errorMessage = "The BLB app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                        this.result = true;
                        return;
                    }
                    // Hourly periodic check for cross-reference updates
                    TimeUnit timeUnit = TimeUnit.HOURS;
                    Context applicationContext = mainAppLauncher.getApplicationContext();
                    // The unique name combined with the UPDATE policy makes repeated upgrades
                    // update the one existing job instead of adding another. The job runs only
                    // with a network connection, battery not low and storage not low. It is
                    // scheduled only on this upgrade path.
                    WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork("checkTSKUpdates", ExistingPeriodicWorkPolicy.UPDATE,
                            new PeriodicWorkRequest.Builder(CheckTSKWorker.class, 1, timeUnit).setConstraints(new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).setRequiresStorageNotLow(true).build()).build());
                } else if (MainAppLauncher.copyDatabases(mainAppLauncher, false)) {
                    this.result = true;
                    return;
                }
                if (mainAppLauncher.sessionEnd < 2045) {
                    BibleDatabase db = BibleDatabase.getInstance(mainAppLauncher, "bibleText");
                    db.ensureOpen();
                    Cursor cursor = db.database.rawQuery("PRAGMA table_info(Versions);", (String[]) null);
                    boolean z33 = false;
                    boolean z34 = false;
                    boolean z35 = false;
                    boolean z36 = false;
                    if (cursor.moveToFirst()) {
                        do {
                            String string = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                            if ("copyrightLong".equals(string)) {
                                z34 = true;
                            }
                            if ("copyrightAudio".equals(string)) {
                                z33 = true;
                            }
                            if ("hasNarratedAudio".equals(string)) {
                                z35 = true;
                            }
                            if ("hasDramatizedAudio".equals(string)) {
                                z36 = true;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // Each column is added only if it is missing, so running this block again on a
                    // migrated table does not fail with a duplicate column.
                    if (!z34) {
                        db.execSql("ALTER TABLE [Versions] ADD [copyrightLong] VARCHAR(1000) NOT NULL DEFAULT '';");
                    }
                    if (!z33) {
                        db.execSql("ALTER TABLE [Versions] ADD [copyrightAudio] VARCHAR(1000) NOT NULL DEFAULT '';");
                    }
                    if (!z35) {
                        db.execSql("ALTER TABLE [Versions] ADD [hasNarratedAudio] BOOLEAN NOT NULL DEFAULT '0';");
                    }
                    if (!z36) {
                        db.execSql("ALTER TABLE [Versions] ADD [hasDramatizedAudio] BOOLEAN NOT NULL DEFAULT '0';");
                    }
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'The <strong>Authorized Version</strong> or <strong>King James Version (KJV)</strong> Copyright &#169; 1611, 1769.', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 0 WHERE [VersionID] = 1");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'New King James Version&reg;, Copyright&copy; 1982, Thomas Nelson. All rights reserved.', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 1 WHERE [VersionID] = 2");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'Copyright &#169; 1996, 2004, 2007 by Tyndale House Publishers Inc., Carol Stream, Illinois 60188', [hasAudio] = 1, [hasNarratedAudio] = 0, [hasDramatizedAudio] = 1 WHERE [VersionID] = 4");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'THE LISTENER''S BIBLE&trade;: NIV&reg; EDITION Audio Copyright &copy; 2011 by Max McLean. Used with permission. All rights reserved worldwide.', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 0 WHERE [VersionID] = 12");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'Copyright &#169; 1960 Sociedades B\u00edblicas en Am\u00e9rica Latina;<br />Copyright &#169; renewed 1988 United Bible Societies.', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 0 WHERE [VersionID] = 14");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'Copyright &#169; 1960, 1962, 1963, 1968, 1971, 1972, 1973, 1975, 1977, 1995 by The Lockman Foundation, La Habra, Calif.', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 0 WHERE [VersionID] = 24");
                    db.execSql("UPDATE [Versions] SET [CopyrightAudio] = 'Biblica&#174; Open New Arabic Version&#8482; Copyright &#169; 1988, 1997, 2012 by Biblica, Inc.&#8482;', [hasAudio] = 1, [hasNarratedAudio] = 1, [hasDramatizedAudio] = 0 WHERE [VersionID] = 27");
                    // Closed here; the same "bibleText" database is fetched again through
                    // getInstance just below and opened with ensureOpen.
                    db.close();
                }
                // Reconcile installed versions with the files present on disk
                String str11 = mainAppLauncher.getFilesDir().getPath() + "/databases/v4/";
                // The selected versions are read once before the loop, so both fallback checks
                // compare against the choices as they were on entry.
                String string2 = mainAppLauncher.appInitializer.prefs.getString("BIBLE_VERSION_01", "kjv");
                String string3 = mainAppLauncher.appInitializer.prefs.getString("BIBLE_VERSION_02", "nkjv");
                BibleDatabase db2 = BibleDatabase.getInstance(mainAppLauncher, "bibleText");
                ContentValues contentValues = new ContentValues();
                db2.ensureOpen();
                // Visits every Versions row in importance order. versionShort is lowercased with
                // Locale.US so it matches the lowercase names in BIBLE_VERSION_01/02 and the
                // lowercase .blb file names.
                Cursor cursor2 = db2.database.query("Versions", new String[]{"*"}, null, null, null, null, "importance");
                cursor2.moveToFirst();
                do {
                    String lowerCase = cursor2.getString(cursor2.getColumnIndexOrThrow("versionShort")).toLowerCase(Locale.US);
                    int i4 = cursor2.getInt(cursor2.getColumnIndexOrThrow("isPurchased"));
                    boolean z37 = i4 == 1;
                    int i5 = cursor2.getInt(cursor2.getColumnIndexOrThrow("isOnline"));
                    boolean z38 = i5 == 1;
                    int i6 = cursor2.getInt(cursor2.getColumnIndexOrThrow("isInstalled"));
                    boolean z39 = i6 == 1;
                    int i7 = cursor2.getInt(cursor2.getColumnIndexOrThrow("versionID"));
                    // Rows with versionID 1 or lower are skipped, so that version is never marked
                    // uninstalled and its file is never deleted.
                    if (i7 > 1) {
                        String str12 = str11 + lowerCase + ".blb";
                        File file3 = new File(str12);
                        // A purchased, installed version whose file is gone gets isInstalled set
                        // to 0. If it was a selected version, the selection falls back to kjv or
                        // nkjv. contentValues is reused, but it only ever holds this one key.
                        if (z37 && z39 && !file3.exists()) {
                            contentValues.put("isInstalled", 0);
                            db2.saveVersion(i7, contentValues);
                            if (string2.equals(lowerCase)) {
                                mainAppLauncher.appInitializer.putString("BIBLE_VERSION_01", "kjv");
                            }
                            if (string3.equals(lowerCase)) {
                                mainAppLauncher.appInitializer.putString("BIBLE_VERSION_02", "nkjv");
                            }
                        }
                        // A version that is not online, and not both purchased and installed, has
                        // its file removed if present, with the same fallback for the selections.
                        // For example, isOnline 0, isPurchased 1 and isInstalled 0 deletes the
                        // file, while isOnline 1 keeps it whatever the other flags are.
                        if (!z38 && (!z37 || !z39)) {
                            if (file3.exists()) {
                                file3.delete();
                            }
                            if (string2.equals(lowerCase)) {
                                mainAppLauncher.appInitializer.putString("BIBLE_VERSION_01", "kjv");
                            }
                            if (string3.equals(lowerCase)) {
                                mainAppLauncher.appInitializer.putString("BIBLE_VERSION_02", "nkjv");
                            }
                        }
                    }
                } while (cursor2.moveToNext());
                cursor2.close();
                BibleDatabase db3 = BibleDatabase.getInstance(mainAppLauncher, "highlights");
                // For previous versions up to 1945, and on beta, inserts the two underline styles
                // with fixed ids -100 and -99 and names from string resources. INSERT OR REPLACE
                // on _id makes a repeat run overwrite these rows rather than add more.
                if (mainAppLauncher.sessionEnd <= 1945) {
                    db3.execSql("INSERT OR REPLACE INTO highlights (_id, h_name, h_alpha, h_red, h_green, h_blue) VALUES(-100, '" + mainAppLauncher.getString(R.string.vt_single_underline) + "', 'ff', 'ff', 'ff', 'ff')");
                    StringBuilder fmrVar2 = new StringBuilder("INSERT OR REPLACE INTO highlights (_id, h_name, h_alpha, h_red, h_green, h_blue) VALUES(-99, '");
                    fmrVar2.append(mainAppLauncher.getString(R.string.vt_double_underline));
                    fmrVar2.append("', 'ff', 'ff', 'ff', 'ff')");
                    db3.execSql(fmrVar2.toString());
                }
                BibleDatabase db5 = BibleDatabase.getInstance(mainAppLauncher, "bibleText");
                // On first run or upgrade, the KJV and CSB rows get installDate set to the current
                // time in seconds since the epoch, plus fixed timestamp constants.
                if (mainAppLauncher.sessionEnd == 1 || mainAppLauncher.sessionEnd < mainAppLauncher.sessionStart) {
                    db5.execSql("UPDATE\t[Versions] SET [installDate] = " + (System.currentTimeMillis() / 1000) + " WHERE [versionShort] = 'KJV';");
                    db5.execSql("UPDATE\t[Versions] SET [installDate] = " + (System.currentTimeMillis() / 1000) + " WHERE [versionShort] = 'CSB';");
                    db5.execSql("UPDATE [Versions] SET [timestamp]=1740851580 WHERE versionShort='KJV';");
                    db5.execSql("UPDATE [Versions] SET [timestamp]=1752105600 WHERE versionShort='CSB';");
                }
                // Written last, after every early return, so BLB_VERSION moves to the running
                // version only when all the steps above succeeded. The next launch then compares
                // against this code and skips the upgrade path.
                mainAppLauncher.appInitializer.putLong(mainAppLauncher.sessionStart, "BLB_VERSION");
                mainAppLauncher.appInitializer.putString("APP_VERSION", mainAppLauncher.pendingTarget);
                break;
            }
        }
    }

    @Override
    public final void w0() {
        int i = this.kind;
        switch (i) {
            case 0: {
                BackupFragment backupFragment = (BackupFragment) this.owner;
                BibleBackupAgent bibleBackupAgent = backupFragment.backupManager;
                bibleBackupAgent.getClass();
                // listBackups is called statically; the same list is shared by the fragment and
                // its adapter, and notifyDataSetChanged redraws the rows.
                ArrayList backups = BibleBackupAgent.listBackups();
                backupFragment.backups = backups;
                backupFragment.adapter.items = backups;
                backupFragment.adapter.notifyDataSetChanged();
                // For this kind, result true means doBackup reported success in m0.
                if (this.result) {
                    backupFragment.activity.showMessage(R.string.bu_created);
                } else {
                    backupFragment.activity.showMessage(R.string.bu_failed);
                }
                // An empty list shows emptyText in the title; otherwise the title asks the user to
                // choose a backup.
                if (backupFragment.backups.size() == 0) {
                    backupFragment.binding.titleText.setText(R.string.emptyText);
                } else {
                    backupFragment.binding.titleText.setText(R.string.bu_rs_select);
                }
                backupFragment.loading = false;
                // The restore buttons, hidden while the backup ran, show again.
                backupFragment.binding.iconImage.setVisibility(View.VISIBLE);
                backupFragment.binding.fourthButton.setVisibility(View.VISIBLE);
                B0();
                return;
            }
            default: {
                MainAppLauncher mainAppLauncher = (MainAppLauncher) this.owner;
                // For the launcher kind, result true means a step in m0 failed. The closing note
                // is appended to the static errorMessage itself before it is shown. The OK button
                // gets a DialogActionListener built with 2, and all databases are closed while the
                // dialog is up.
                if (this.result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainAppLauncher);
                    StringBuilder sb = new StringBuilder();
                    sb.append(MainAppLauncher.errorMessage);
                    sb.append("\n\nUnfortunately, the app will now close.");
                    MainAppLauncher.errorMessage = sb.toString();
                    builder.setTitle("Something bad happened!");
                    builder.setMessage(MainAppLauncher.errorMessage);
                    builder.setPositiveButton("OK", new DialogActionListener(2, mainAppLauncher));
                    builder.show();
                    BibleDatabase.closeAll();
                    break;
                } else {
                    // On success the reader activity is opened with any data Uri from the launch
                    // intent, so a link that started the app reaches the reader. The launcher then
                    // finishes itself.
                    Intent intent = new Intent(mainAppLauncher, BibleReaderActivity.class);
                    Uri data = mainAppLauncher.launchIntent.getData();
                    if (data != null) {
                        intent.setData(data);
                    }
                    intent.setFlags(268451840);
                    mainAppLauncher.startActivity(intent);
                    B0();
                    mainAppLauncher.finish();
                    break;
                }
            }
        }
    }

    @Override
    public final void x0() {
        // The switch has no cases, so this method does nothing for any kind.
        switch (this.kind) {
        }
    }
}
