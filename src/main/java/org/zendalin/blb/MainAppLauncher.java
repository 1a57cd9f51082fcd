/*
 * Splash-screen activity that hands startup to a StartupTask and provides static helpers that
 * install bundled assets into the app's private files directory. The helpers copy the listed
 * databases to databases/v4, create the folders named in one listing asset and copy the files
 * named in another. Each returns true on failure and false on success. Before reporting most
 * failures it leaves a message for the user in the shared static errorMessage.
 */
package org.zendalin.blb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

import app.prefs.PreferenceStore;

import app.reader.StartupTask;

public class MainAppLauncher extends Activity {

    /**
     * Written by the copy helpers just before they report failure; a later successful call does
     * not reset it.
     */
    public static String errorMessage;
    public PreferenceStore appInitializer;
    /**
     * Each name gets ".blb" appended to form both the asset name and the installed file name, e.g.
     * "kjv" becomes kjv.blb.
     */
    public final static String[] databaseNames = {"niosh", "kjv", "csb", "tsk", "blbFootnotes", "ReadingPlans", "blbPericope", "commentaries"};
    public final static String[] assetDirectories = {"bibleText", "highlights", "history", "favorites", "notes", "notifications"};
    public final static String[] defaultDatabases = {"niosh"};
    public Intent launchIntent;
    public long sessionStart = 1;
    public long sessionEnd = 1;
    public String pendingTarget = "";

    /**
     * Returns true at the first database it cannot copy and false once every name has been
     * handled; with forceUpgrade false, databases already on disk are left as they are, so only
     * missing ones are copied.
     */
    public static boolean copyDatabases(MainAppLauncher obj, boolean forceUpgrade){

        String databaseName, protocol, sql_dir_s;

        protocol = "/databases/v4/";
        sql_dir_s = obj.getFilesDir().getPath() + protocol;
        InputStream is;

        for (String name : databaseNames) {
            databaseName = name + ".blb";
            File dbFile = new File(sql_dir_s + databaseName);
            try {
                if (!dbFile.exists() || forceUpgrade) {
                    // A leftover "-journal" file beside a database that is about to be written is
                    // deleted first, so the new copy does not sit next to the old file's journal.
                    File journalFile = new File(sql_dir_s + databaseName + "-journal");
                    if (journalFile.exists()) {
                        journalFile.delete();
                    }

                    is = obj.getAssets().open(databaseName);
                    FileUtils.copyInputStreamToFile(is, dbFile);
                }
            } catch (IOException e) {
                errorMessage = "The Lampstand app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                // Returning here leaves every later name in the list uncopied.
                return true;
            }
        }
        return false;
    }

    /**
     * Reads html-assetsD.log line by line, converts each backslash path with toAssetPath and
     * creates that folder tree under getFilesDir; returns true if the listing cannot be opened or
     * read or any mkdirs call fails, otherwise false.
     */
    public static boolean createAssetDirectories(MainAppLauncher obj) throws IOException {
        final String html_assets_header = "html-assetsD.log";

        File sql_dir;
        String filePath, file;

        BufferedReader br = null;
        InputStream is = null;
        String line;

        try {
            is = obj.getAssets().open(html_assets_header);
        } catch (IOException e) {
            errorMessage = "The Lampstand app package appears to be corrupted.  We have notified our developers so that they can fix it.";
        }
        // When the listing failed to open, is stays null and the else branch reports failure,
        // keeping the corrupted-package message set above.
        if(is != null) {

            br = new BufferedReader(new InputStreamReader(is));

            try {

                while ((line = br.readLine()) != null) {
                    filePath = MainAppLauncher.toAssetPath(line);
                    file = obj.getFilesDir().getPath() + "/" + filePath;
                    sql_dir = new File(file);

                    // Folders that already exist are skipped, so a rerun does not fail on ones
                    // made earlier.
                    if (!sql_dir.exists()) {

                        if (!sql_dir.mkdirs()) {
                            errorMessage = "The Lampstand app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                            br.close();
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                errorMessage = "The Lampstand app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                br.close();
                return true;
            }

            is.close();
            br.close();
        } else {
            return true;
        }

        return false;

    }

    /**
     * Same listing pattern as createAssetDirectories but with html-assetsF.log: each line names a
     * file, which is opened from the assets by its converted path and written to the same relative
     * path under getFilesDir.
     */
    public static boolean copyHtmlAssets(MainAppLauncher obj) throws IOException {
        final String html_assets_file = "html-assetsF.log";

        File sql_dir;
        String file, filePath;

        BufferedReader br = null;
        InputStream is = null;
        InputStream is2 = null;
        String line;

        try {
            is = obj.getAssets().open(html_assets_file);
        } catch (IOException e) {
            errorMessage = "The Lampstand app package appears to be corrupted.  We have notified our developers so that they can fix it.";
        }
        if(is != null) {

            br = new BufferedReader(new InputStreamReader(is));

            try {

                while ((line = br.readLine()) != null) {
                    filePath = MainAppLauncher.toAssetPath(line);
                    is2 = obj.getAssets().open(filePath);
                    file = obj.getFilesDir().getPath() + "/" + filePath;
                    sql_dir = new File(file);

                    FileUtils.copyInputStreamToFile(is2, sql_dir);
                }
            } catch (IOException e) {
                errorMessage = "The Lampstand app was unable to copy over necessary assets to your device.  You may not have enough storage space to install the app.";
                br.close();
                return true;
            }

            br.close();
        } else {
            return true;
        }

        return false;

    }

    /**
     * Turns a backslash-separated path into the '/'-separated part that follows the "assets" folder.
     */
    public static String toAssetPath(String file){
        StringBuilder builder = new StringBuilder();
        boolean append = false;
        // The regex "\\\\" matches one backslash. For "C:\proj\assets\html\a.css" the pieces after
        // "assets" build "/html/a.css", and replaceFirst drops the leading slash to give
        // "html/a.css"; a line with no "assets" piece yields an empty string.
        for(String piece : file.split("\\\\")){

            // Tested before the "assets" check, so the "assets" piece itself is never appended.
            if(append){
                builder.append("/");
                builder.append(piece);
            }
            if("assets".equals(piece)){
                append = true;
            }
        }
        return builder.toString().replaceFirst("/","");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash);

        this.appInitializer = new PreferenceStore(this);
        this.launchIntent = this.getIntent();
        // Both fields above are set before the task is built, so they are in place when it
        // receives this activity; control then passes to it through n0.
        StartupTask task = new StartupTask(1,this);
        task.n0();
    }
}
