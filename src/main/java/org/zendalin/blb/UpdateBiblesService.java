/*
 * Background service that, when started with ACTION PARAGRAPH_BIT, reads a host prefix from the
 * niosh settings table. For each installed Bible version it then requests paragraph data from that
 * host and applies any non-empty reply to that version's database. The host and the device's
 * ANDROID_ID are kept in fields that fetchParagraphBits reads, so they must be set before it runs.
 */
package org.zendalin.blb;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.BaseBundle;
import android.provider.Settings;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import app.reader.BibleDatabase;

public class UpdateBiblesService extends IntentService {
    private String apkHostname = null;
    private String androidId = null;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();

            BibleDatabase niosh = BibleDatabase.getInstance(this, "niosh");
            niosh.ensureOpen();
            // Scans the settings rows of one group and subgroup; the last row named apkHostname
            // wins. The field is never reset, so if no row is found, a value from an earlier
            // intent on this instance stays.
            Cursor c_niosh = niosh.database.query("settings", new String[]{"*"}, "[b]=? AND [v]=?", new String[]{Integer.toString(BibleConstants.SETTINGS_GROUP), Integer.toString(BibleConstants.SETTINGS_SUBGROUP)}, null, null, null);
            while(c_niosh.moveToNext()) {
                if ("apkHostname".equals(c_niosh.getString(c_niosh.getColumnIndexOrThrow("sn"))))
                    apkHostname = c_niosh.getString(c_niosh.getColumnIndexOrThrow("sv"));
            }
            c_niosh.close();

            if (apkHostname == null) return;

            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            if (extras != null) {
                String s = extras.getString("ACTION", "");
                if ("PARAGRAPH_BIT".equals(s))
                    fetchParagraphBits();
            }
        }
    }

    private void fetchParagraphBits() {
        String formUrl;
        List<Pair<String, String>> formParams;

        Cursor c = BibleDatabase.getInstance(this, "bibleText").database.rawQuery("SELECT versionShort FROM Versions WHERE isInstalled = 1;");
        if (c.moveToFirst()) {
            do {
                String t = c.getString(c.getColumnIndexOrThrow("versionShort"));
                t = t.toLowerCase();
                // Version codes containing an underscore are skipped; the others are requested one
                // by one, and an IOException drops only that version.
                if(!t.contains("_")) {
                    // The host is concatenated directly, so it must already end with a slash.
                    formUrl = apkHostname + "paragraphBit.cfm";
                    formParams = new ArrayList<>();
                    formParams.add(new Pair<>("t", t));
                    try {
                        String responseText = ApiClient.fetch(formUrl, formParams, androidId);
                        if (!responseText.isEmpty())
                            BibleDatabase.getInstance(this, t).applyParagraphBits(responseText);
                    } catch (IOException ignored) {
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
    }
    public UpdateBiblesService() { super("UpdateBiblesService"); }
}
