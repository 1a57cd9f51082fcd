/*
 * Moves the app's .blb database files into a v4 subfolder once, choosing between a full migration
 * and a reduced retry from a launch counter kept in preferences. onCreate bumps SQLv4MIGRATE, and
 * only a value above 1, meaning an earlier run never reset it, picks RetryMigrationTask. In each
 * task, x0 stores the application context that m0 needs, m0 does the file work and records any
 * failure in a flag, and w0 reads that flag to either restart or show the completion view, whose
 * Continue button ends in launchMainApp.
 */
package org.zendalin.blb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.l_2;

import databinding.ActivityMigrationBinding;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;

import app.prefs.PreferenceStore;
import app.reader.BibleDatabase;

public class SQLCipherMigrate_v4 extends Activity {

    private PreferenceStore prefs;
    /**
     * The retry path moves these only when a matching legacy .blb file still exists in the old
     * databases folder.
     */
    private static final String[] userDataTables = {"highlights", "history", "favorites", "notes"};
    /**
     * Together with bibleTranslations, these base names are the v4 files the retry path keeps.
     */
    private static final String[] migratedTables = {"bibleText", "highlights", "history", "favorites", "notes"};
    /**
     * Base names of databases copied from assets; .blb is appended both for the asset name and for
     * deleting old copies.
     */
    private static final String[] bibleTranslations = {"niosh", "kjv", "csb", "tsk", "blbFootnotes", "ReadingPlans", "blbPericope"};

    ActivityMigrationBinding binding;


    private void launchMainApp()
    {
        Intent i = new Intent(this, MainAppLauncher.class);
        // The completion flag is written before the launcher starts and this screen closes.
        prefs.putBoolean("SQLv4MIGRATE_COMPLETE", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PreferenceStore(this);

        binding = ActivityMigrationBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // The counter is written before any task starts and reset to 0 only by a successful w0, so
        // a run killed midway leaves it at 1 and the next launch reads 2.
        prefs.putInt("SQLv4MIGRATE", prefs.getInt("SQLv4MIGRATE", 0) + 1);

        // A second start means the previous migration did not finish
        if(prefs.getInt("SQLv4MIGRATE", 0) > 1)
        {
            // SQLv4MIGRATE_2 counts retries and is cleared only by a successful retry.
            prefs.putInt("SQLv4MIGRATE_2", prefs.getInt("SQLv4MIGRATE_2", 0) + 1);
            binding.statusText.setText(getString(R.string.sql_cipher_v4_04));
            (new RetryMigrationTask()).n0();
        }else {
            (new MigrationTask()).n0();
        }

    }

    /**
     * Full run that replaces every bundled database with a fresh asset copy, moves all legacy
     * tables and the user's two chosen translations, then deletes the legacy .blb files.
     */
    private class MigrationTask extends l_2 {

        private Context context;
        boolean failed = false;

        MigrationTask() {
            super(6);
        }

        private void onContinueClicked(View view)
        {
            launchMainApp();
        }


        @Override
        public void x0(){
            // m0 dereferences context, so this must run before it.
            context = getApplicationContext();
        }

        @Override
        public void m0() {

            String dbPath = getFilesDir().getPath() + "/databases/";
            String newPath = getFilesDir().getPath() + "/databases/v4/";

            String b1 = prefs.getString("BIBLE_VERSION_01", "kjv");
            String b2 = prefs.getString("BIBLE_VERSION_02", "nkjv");

            RegexFileFilter regexFileFilter = new RegexFileFilter(".*\\.blb$");

            // Bundled translations in the legacy folder are deleted rather than moved; a fresh
            // asset copy replaces each one in v4.
            for(String item : bibleTranslations)
            {
                item = item + ".blb";
                File f = new File(dbPath + item);
                if(f.exists())
                    f.delete();
            }

            for(String db : bibleTranslations)
            {
                db = db + ".blb";
                File f = new File(newPath + db);
                File fj = new File(newPath + db + "-journal");
                // A leftover journal beside the target is removed so that SQLite does not treat it
                // as a hot journal for the freshly copied file.
                if(fj.exists())
                    fj.delete();
                try {
                    FileUtils.copyInputStreamToFile(context.getAssets().open(db), f);
                } catch (IOException e) {
                    failed = true;
                    // The first copy failure stops m0 with failed set, leaving later translations
                    // uncopied and no tables moved.
                    return;
                }
            }

            try {

                for(String table : migratedTables)
                {
                    BibleDatabase.moveLegacyDatabase(context, table);
                }

                // The defaults kjv and nkjv are skipped; any other choice is moved only if a
                // non-empty file exists in either folder. For example, b1 = "abc" with a 0-byte v4
                // file and no legacy file is left alone.
                if(!b1.equals("kjv")) {
                    File f = new File(newPath + b1 + ".blb");
                    File fq = new File(dbPath + b1 + ".blb");
                    if((f.exists() && f.length() > 0) || (fq.exists() && fq.length() > 0)) {
                        try {
                            BibleDatabase.moveLegacyDatabase(context, b1);
                        } catch (SQLiteException ex){
                            // If the move fails as a database error, both copies are deleted and
                            // the stored choice falls back to kjv, so it no longer names a deleted
                            // file.
                            f.delete();
                            fq.delete();
                            prefs.putString("BIBLE_VERSION_01", "kjv");
                        }
                    }
                }

                // Same rule for the second translation, falling back to nkjv.
                if(!b2.equals("nkjv")){
                    File f = new File(newPath + b2 + ".blb");
                    File fq = new File(dbPath + b2 + ".blb");
                    if((f.exists() && f.length() > 0) || (fq.exists() && fq.length() > 0)) {
                        try {
                            BibleDatabase.moveLegacyDatabase(context, b2);
                        } catch (SQLiteException ex) {
                            f.delete();
                            fq.delete();
                            prefs.putString("BIBLE_VERSION_02", "nkjv");
                        }
                    }
                }

                File cleanUp = new File(dbPath);
                // Only direct children ending in .blb match, so the v4 folder and its contents are
                // untouched; listFiles returns null if the folder is missing or unreadable.
                File[] deleteQueue = cleanUp.listFiles((FileFilter) regexFileFilter);
                if(deleteQueue != null) {
                    for (File f : deleteQueue) {
                        f.delete();
                    }
                }
            }catch (Exception ex){
                // Any other exception, including a database error from the table moves, marks the
                // run as failed.
                failed = true;
            }

        }

        @Override
        public void w0(){
            if(failed)
            {
                // This screen is started again and the current one finished; because SQLv4MIGRATE
                // was not reset, the new onCreate sees a value above 1 and takes the retry path.
                Intent mainActivity = new Intent(SQLCipherMigrate_v4.this, SQLCipherMigrate_v4.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivity);
                finish();
                B0();
                return;
            }
            binding.progressView.setVisibility(View.GONE);
            binding.completeView.setVisibility(View.VISIBLE);
            binding.continueButton.setOnClickListener(this::onContinueClicked);
            // Resetting the counter here is what marks the migration as finished for the next
            // onCreate.
            prefs.putInt("SQLv4MIGRATE", 0);
            B0();
        }
    }

    /**
     * Reduced recovery run that resets the translation choices to their defaults, restores only
     * bibleText from assets, moves user tables still in the legacy folder and prunes stray files.
     */
    private class RetryMigrationTask extends l_2 {

        private Context context;
        boolean failed = false;

        RetryMigrationTask() {
            super(6);
        }

        private void onContinueClicked(View view)
        {
            launchMainApp();
        }


        @Override
        public void x0(){
            context = getApplicationContext();
        }

        @Override
        public void m0() {

            String dbPath = getFilesDir().getPath() + "/databases/";
            String newPath = getFilesDir().getPath() + "/databases/v4/";

            // The preferences are reset before any file work, so they take effect even if this run
            // fails.
            prefs.putString("BIBLE_VERSION_01", "kjv");
            prefs.putString("BIBLE_VERSION_02", "nkjv");
            prefs.putBoolean("BIBLE_PARALLEL", false);
            prefs.putBoolean("KILL_ME", true);

            File bibleText = new File(newPath + "bibleText.blb");
            File bibleTextJournal = new File(newPath + "bibleText.blb-journal");
            // delete() on a missing file only returns false, so no existence check is needed.
            bibleTextJournal.delete();
            try {
                FileUtils.copyInputStreamToFile(context.getAssets().open("bibleText.blb"), bibleText);
            } catch (IOException e) {
                failed = true;
                return;
            }

            try {

                for(String table : userDataTables) {
                    // A user table is moved only when its legacy file exists, because an earlier
                    // full run may already have moved it.
                    File e = new File(dbPath + table + ".blb");
                    if(e.exists())
                        BibleDatabase.moveLegacyDatabase(context, table);
                }


                RegexFileFilter regexFileFilter = new RegexFileFilter(".*\\.blb$");

                File targetedFiles = new File(newPath);
                File[] deleteQueue = targetedFiles.listFiles((FileFilter) regexFileFilter);

                // v4 files whose name, minus the last extension, is neither a bundled translation
                // nor a migrated table are deleted.
                List<String> whiteList = new ArrayList<String>(bibleTranslations.length + migratedTables.length);
                whiteList.addAll(Arrays.asList(bibleTranslations));
                whiteList.addAll(Arrays.asList(migratedTables));

                if(deleteQueue != null) {
                    for (File f : deleteQueue) {
                        String fName = f.getName();
                        // The regex guarantees a dot, so lastIndexOf never returns -1 here. For
                        // example, csb.blb gives csb and is kept, while abc.blb gives abc and is
                        // removed, which fits the default choices set above.
                        fName = fName.substring(0, fName.lastIndexOf('.'));
                        if (!whiteList.contains(fName)) {
                            f.delete();
                        }
                    }
                }

                File cleanUp = new File(dbPath);
                deleteQueue = cleanUp.listFiles((FileFilter) regexFileFilter);
                if(deleteQueue != null) {
                    for (File f : deleteQueue) {
                        f.delete();
                    }
                }
            }catch (Exception ex){
                failed = true;
            }

        }

        @Override
        public void w0(){
            if(failed)
            {
                // Only this screen closes, and no restart is started; SQLv4MIGRATE stays above 0,
                // so the next launch of this screen retries again.
                SQLCipherMigrate_v4.this.finish();
                B0();
                return;
            }
            binding.progressView.setVisibility(View.GONE);
            binding.completeView.setVisibility(View.VISIBLE);
            binding.continueButton.setOnClickListener(this::onContinueClicked);
            // Both counters are cleared only after a successful retry.
            prefs.putInt("SQLv4MIGRATE", 0);
            prefs.putInt("SQLv4MIGRATE_2", 0);
            B0();
        }
    }

}
