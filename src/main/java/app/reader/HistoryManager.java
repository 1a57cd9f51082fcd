/*
 * Caches the newest history row in the static lastHistoryEntry so saveHistory can skip consecutive
 * entries with the same link. The constructor reads the most recent row by timestamp, or fills a
 * default entry when the table is empty. saveHistory uses lastHistoryEntry and historyDb, which
 * only the constructor sets, so getInstance must run first.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Trace;
import android.view.Surface;

import androidx.cardview.widget.CardView;


import java.io.IOException;
import java.util.List;

import net.zetetic.database.DatabaseUtils;

/**
 * Kind 0 is the history singleton built by getInstance(Context).
 */
public class HistoryManager
{

    public static HistoryManager instance;
    /**
     * This stays null until the first construction, and getInstance uses it as its created-yet
     * check.
     */
    public static ContentValues lastHistoryEntry;
    public static BibleDatabase historyDb;
    public final int kind;

    public HistoryManager(Context context)
    {
        kind = 0;
        lastHistoryEntry = new ContentValues();
        historyDb = BibleDatabase.getInstance(context, "history");
        ContentValues contentvalues = lastHistoryEntry;
        historyDb.ensureOpen();
        // Orders by timestamp descending with a limit of "1", so at most the newest row is read.
        Cursor cursor = historyDb.database.query("history", (new String[] {
            "*"
        }), null, null, null, null, "timestamp DESC", "1");
        if(cursor.moveToFirst())
        {
            DatabaseUtils.cursorRowToContentValues(cursor, contentvalues);
        }
        cursor.close();
        // no history yet: start from a default entry
        if(lastHistoryEntry.size() == 0)
        {
            lastHistoryEntry.put("_id", 1);
            lastHistoryEntry.put("title", "John 3");
            lastHistoryEntry.put("bibleID", 1000001);
            lastHistoryEntry.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            lastHistoryEntry.put("eventType", 1);
            lastHistoryEntry.put("link", "bible://blb.org/1001");
            lastHistoryEntry.put("scrollTo", 0);
        }
    }

    public static void saveHistory(ContentValues contentvalues)
    {
        // skip entries that repeat the last saved link
        if(lastHistoryEntry.size() == 0 || !contentvalues.getAsString("link").equals(lastHistoryEntry.getAsString("link")))
        {
            BibleDatabase bibledatabase = historyDb;
            bibledatabase.ensureOpen();
            // insert returns the new row id, or -1 on failure. Only a positive id updates the
            // cache, so after a failed insert the previous link still drives the duplicate check.
            long l = bibledatabase.database.insert("history", null, contentvalues);
            if(l > 0L)
            {
                // _id is put first, so an _id inside contentvalues overwrites it through putAll.
                lastHistoryEntry.put("_id", Long.valueOf(l));
                lastHistoryEntry.putAll(contentvalues);
            }
        }
    }

    public static synchronized HistoryManager getInstance(Context context)
    {
        // This tests lastHistoryEntry rather than instance, and the constructor assigns it.
        if(lastHistoryEntry == null)
        {
            instance = new HistoryManager(context);
        }
        return instance;
    }
}
