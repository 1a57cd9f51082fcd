/*
 * Background cursor loader that picks one of four queries by kind: the Bible versions list (kind 0
 * and any unknown kind), favorites categories, highlight styles or notebooks. The last three
 * queries also return a per-row count of their entries. Every cursor is registered with the
 * loader's own ForceLoadContentObserver and given a notification URI. A change notified on that
 * URI therefore makes the loader reload and deliver a fresh cursor.
 */
package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.lang.ref.WeakReference;

import org.zendalin.blb.ContentProvider;

public final class ContentCursorLoader extends CursorLoader 
{
    /**
     * Held weakly so the loader does not keep the Context alive.
     */
    public final WeakReference contextRef;
    // Content observer registered on every cursor this loader returns
    public final ForceLoadContentObserver observer;
    /**
     * Chosen query: 0 versions, 1 favorites categories, 2 highlights, 3 notebooks; any other value
     * also yields versions.
     */
    public final int kind;

    public ContentCursorLoader(Context context, int kind)
    {
        super(context);
        this.kind = kind;
        this.contextRef = new WeakReference<>(context);
        this.observer = new ForceLoadContentObserver();
    }

    @Override
    public final Cursor loadInBackground() 
    {
    	switch (kind) {
    	case 0:
    		Context Context = (Context)this.contextRef.get();
    		BibleDatabase db = BibleDatabase.getInstance(Context, "bibleText");
    		Cursor cursor = db.getVersions();
    		cursor.registerContentObserver(this.observer);
    		cursor.setNotificationUri(Context.getContentResolver(), ContentProvider.getVersionsUri());
    		
    		return cursor;
    	case 1:
    		Context = (Context)this.contextRef.get();
    		
    		db = BibleDatabase.getInstance(Context, "favorites");
    		// ensureOpen runs before the raw database field is used directly.
    		db.ensureOpen();
    		// The correlated subquery counts favorites per category into cCount, so a category
    		// with three favorites yields cCount 3. Rows come back ordered by displayOrder.
    		cursor = db.database.rawQuery("SELECT _id, categoryName, displayOrder, (SELECT count(_id) FROM favorites WHERE categoryID = nb._id) cCount FROM categories nb ORDER by displayOrder", null);
    		cursor.registerContentObserver(this.observer);
    		cursor.setNotificationUri(Context.getContentResolver(), new Uri.Builder().authority("org.zendalin.blb.ContentProvider").scheme("sqlite").path("\"org.zendalin.blb/Favorites").build());
    		
    		return cursor;
    	case 2:
    		Context = (Context)this.contextRef.get();
    		
    		db = BibleDatabase.getInstance(Context, "highlights");
    		db.ensureOpen();
    		// Besides name and displayOrder, each highlight row carries its red, green, blue and
    		// alpha columns and a cCount of its h_entries.
    		cursor = db.database.rawQuery("SELECT _id, h_name, h_red, h_green, h_blue, h_alpha, displayOrder, (SELECT count(_id) FROM h_entries WHERE highlight_id = nb._id) cCount FROM highlights nb ORDER by displayOrder", null);
    		cursor.registerContentObserver(this.observer);
    		cursor.setNotificationUri(Context.getContentResolver(), ContentProvider.getHighlightsUri());

            return cursor;
    	case 3:
    		Context = (Context)this.contextRef.get();
    		
    		db = BibleDatabase.getInstance(Context, "notes");
    		db.ensureOpen();
    		// cCount is the number of notes whose notebook_id matches the notebook row.
    		cursor = db.database.rawQuery("SELECT _id, notebook_name, displayOrder, (SELECT count(_id) FROM notes WHERE notebook_id = nb._id) cCount FROM notebooks nb ORDER by displayOrder", null);
    		cursor.registerContentObserver(this.observer);
    		cursor.setNotificationUri(Context.getContentResolver(), ContentProvider.getNoteBooksUri());
    		
    		return cursor;
    	default:
    		Context = (Context)this.contextRef.get();
    		db = BibleDatabase.getInstance(Context, "bibleText");
    		cursor = db.getVersions();
    		cursor.registerContentObserver(this.observer);
    		cursor.setNotificationUri(Context.getContentResolver(), ContentProvider.getVersionsUri());
    		
    		return cursor;
    	}
    }
}
