/*
 * Content provider under the org.zendalin.blb.ContentProvider authority whose data operations do
 * no work: query, insert and getType return null, and delete and update report zero rows. The
 * static helpers only build sqlite-scheme URIs for HighLights, Versions and NoteBooks, and nothing
 * in the provider resolves them.
 */
package org.zendalin.blb;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ContentProvider extends android.content.ContentProvider {

    public static final int uriCode = 0;

    public ContentProvider() {
    }

    private static final String AUTHORITY =
            "org.zendalin.blb.ContentProvider";

    /**
     * The path string begins with a double-quote character, which is kept as part of the path. The
     * Versions and NoteBooks builders use the same form.
     */
    public static Uri getHighlightsUri() {
        return new Uri.Builder()
                .authority(AUTHORITY)
                .scheme("sqlite")
                .path("\"org.zendalin.blb/HighLights")
                .build();
    }

    public static Uri getVersionsUri() {
        Uri uri = new Uri.Builder()
                .authority(AUTHORITY)
                .scheme("sqlite")
                .path("\"org.zendalin.blb/Versions")
                .build();
        return uri;
    }

    public static Uri getNoteBooksUri() {
        return new Uri.Builder()
                .authority(AUTHORITY)
                .scheme("sqlite")
                .path("\"org.zendalin.blb/NoteBooks")
                .build();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        // Returning true reports a successful start, and no storage is opened.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
