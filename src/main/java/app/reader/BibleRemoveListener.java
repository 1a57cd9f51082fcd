/*
 * Removes an installed Bible version when the dialog is confirmed. It deletes the version's .blb
 * file under the app's databases/v4 folder and clears the version's install flags in the shared
 * "bibleText" database. It then puts the refreshed version record back into the version map and
 * stores that map in the activity session. Finally it notifies observers of the versions URI,
 * starts a version loader and shows a short message.
 */
package app.reader;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedHashMap;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.ContentProvider;
import org.zendalin.blb.R;

public final class BibleRemoveListener implements DialogInterface.OnClickListener {
    public final BibleVersion bibleInfo;
    public final BibleMenuClickListener manager;
    public final String bibleName;
    public final LinkedHashMap bibleStore;

    public BibleRemoveListener(BibleMenuClickListener manager, String bibleName, BibleVersion bibleInfo, LinkedHashMap bibleStore) {
        this.manager = manager;
        this.bibleName = bibleName;
        this.bibleInfo = bibleInfo;
        this.bibleStore = bibleStore;
    }

    @Override
    public void onClick(DialogInterface dlg, int n) {
        ContentValues values = new ContentValues();
        BibleListAdapter manager = this.manager.host;
        BibleDatabase mainStore = BibleDatabase.getInstance(manager.appContext, "bibleText");
        String bibleFile = manager.appContext.getFilesDir().getPath() +
                "/databases/v4/" +
                this.bibleName +
                ".blb";
        File file = new File(bibleFile);
        // Drops the cached database instance for this name before the file is deleted.
        BibleDatabase.evictInstance(this.bibleName);
        file.delete();
        // The same zero goes into all three columns, marking the version as neither online nor
        // installed and clearing its install date.
        Integer value = 0;
        values.put("isOnline", value);
        values.put("isInstalled", value);
        values.put("installDate", value);
        BibleVersion bibleInfo = this.bibleInfo;
        // The version row is found by its sort order, not by its name.
        mainStore.saveVersion(bibleInfo.getSortOrder(), values);
        bibleInfo.refresh();
        // The key already exists, so the put replaces the value and the LinkedHashMap keeps the
        // entry in its original position.
        this.bibleStore.put(this.bibleName, bibleInfo);
        BibleReaderActivity activity = manager.activity;
        activity.putSessionValue("bibleStore", this.bibleStore);
        manager.appContext.getContentResolver().notifyChange(ContentProvider.getVersionsUri(), null);
        new BibleVersionLoader(activity, 1).n0();
        String message = activity.getString(R.string.user_message_bible_removed);
        // The toast is skipped when the message resource is empty; 0 is the short duration.
        if (!"".equals(message)) {
            Toast.makeText(activity, message, 0).show();
        }
    }
}
