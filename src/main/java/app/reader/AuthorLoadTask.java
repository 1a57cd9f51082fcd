/*
 * Loads one commentary author's profile from the local database and then binds it to the author
 * screen. m0 runs a joined query over the author and bio tables and stores the result, or null, in
 * the static CommentaryAuthorFragment.author. w0 then reads that same static field to fill the
 * name, biography and picture views, so m0 must finish before w0 runs.
 */
package app.reader;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Base64;

import androidx.loader.app.LoaderManager;

public final class AuthorLoadTask extends androidx.fragment.app.l_2 {
    public final CommentaryAuthorFragment host;
    public final int authorId;
    public final int languageId;

    public AuthorLoadTask(CommentaryAuthorFragment host, int authorId, int languageId) {
        super(6);
        this.host = host;
        this.authorId = authorId;
        this.languageId = languageId;
    }

    @Override
    public void x0() {
    }

    @Override
    public void m0() {
        Cursor cursor;
        // Both query inputs are read from static fields of CommentaryAuthorFragment, so they must
        // be set before this runs.
        BibleDatabase db = CommentaryAuthorFragment.database;
        int flag = CommentaryAuthorFragment.sectionType;

        db.ensureOpen();
        // A languageId of 0 drops the language filter, so a bio in any language matches.
        StringBuilder q = new StringBuilder(" SELECT DISTINCT [CA].[authorID], [CA].[displayName], [CA].[imageData], [CA].[Languages], [CA].[directoryName], [CA].[displayGroupName],")
                .append("\t\t\t\t[AB].[shortBio], [AB].[additionalTextComm], [AB].[additionalTextAudio], [AB].[ministryName1], [AB].[ministryURL1],")
                .append("\t\t\t\t[AB].[ministryName2], [AB].[ministryURL2] FROM\t[commAuthors] CA JOIN")
                .append("\t\t\t[authorBios] AB ON\t\t\t\t[CA].[authorID] = [AB].[authorID] WHERE")
                .append("\t[CA].[authorID] = ").append(this.authorId)
                .append(this.languageId != 0 ? "\t\tAND [AB].[languageID] = " + this.languageId : "")
                .append("\t\tAND [CA].[authorStatusID] & ")
                .append(flag).append(" = ");

        // The flag is appended a second time to close the '& flag =' test, so a row matches only
        // when authorStatusID has every bit of flag set: with flag 6, status 7 passes (7&6=6) and
        // status 4 fails (4&6=4). LIMIT 1 keeps a single row.
        String query = q.append(flag).append(" LIMIT 1").toString();

        cursor = db.database.rawQuery(query);

        // Stays null when no row matches, and w0 treats null as nothing to bind.
        ScriptureRef author = null;

        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("authorID"));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
            String imageData = cursor.getString(cursor.getColumnIndexOrThrow("imageData"));
            String languages = cursor.getString(cursor.getColumnIndexOrThrow("languages"));
            String directoryName = cursor.getString(cursor.getColumnIndexOrThrow("directoryName"));
            boolean displayGroupName = cursor.getInt(cursor.getColumnIndexOrThrow("displayGroupName")) > 0;
            String shortBio = cursor.getString(cursor.getColumnIndexOrThrow("shortBio"));
            // These columns are read but their values are not kept; only ministryURL1 is passed
            // on.
            cursor.getString(cursor.getColumnIndexOrThrow("additionalTextComm"));
            cursor.getString(cursor.getColumnIndexOrThrow("additionalTextAudio"));
            cursor.getString(cursor.getColumnIndexOrThrow("ministryName1"));
            String ministryUrl = cursor.getString(cursor.getColumnIndexOrThrow("ministryURL1"));
            cursor.getString(cursor.getColumnIndexOrThrow("ministryName2"));
            cursor.getString(cursor.getColumnIndexOrThrow("ministryURL2"));
            author = new ScriptureRef(id, displayName, imageData, languages, directoryName, displayGroupName,
                    shortBio, ministryUrl);
        }

        cursor.close();
        CommentaryAuthorFragment.author = author;
    }

    @Override
    public void w0() {
        TextView name, bio;
        CircleImageView pic;

        // With no author loaded, the views are left untouched and B0 is still called, as at the
        // end of the normal path.
        if (CommentaryAuthorFragment.author == null) {
            B0();
            return;
        }

        name = (TextView) host.binding.viewB;
        bio = (TextView) host.binding.viewC;
        pic = (CircleImageView) host.binding.viewD;

        // The bookName field holds the picture as Base64 text; invalid Base64 makes decode throw
        // IllegalArgumentException, and bytes that are not an image give a null bitmap.
        byte[] d = Base64.getDecoder().decode(CommentaryAuthorFragment.author.bookName);
        pic.setImageBitmap(BitmapFactory.decodeByteArray(d, 0, d.length));
        bio.setText(CommentaryAuthorFragment.author.text);

        // The name view gets the reference HTML, followed by a line break and an anchor to the
        // language value when that value is non-null, using the value as both the link and its
        // text.
        String h = CommentaryAuthorFragment.author.reference +
                (CommentaryAuthorFragment.author.language == null ? "" : new StringBuilder("<br /><a href=\"").append(CommentaryAuthorFragment.author.language).append("\">").append(CommentaryAuthorFragment.author.language).append("</a>").toString());
        CharSequence seq = Html.fromHtml(h, 0);
        SpannableStringBuilder ssb = new SpannableStringBuilder(seq);

        // Replace each URLSpan with a LinkSpan
        for (URLSpan span : ssb.getSpans(0, seq.length(), URLSpan.class)) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            // With kind 0, LinkSpan opens the URL through an ACTION_VIEW intent that is first
            // checked with resolveActivity; the original start, end and flags are reused so the
            // new span covers the same text.
            ClickableSpan linkSpan = new LinkSpan(this, span, 0);
            ssb.setSpan(linkSpan, start, end, flags);
            ssb.removeSpan(span);
        }

        name.setText(ssb);
        // LinkMovementMethod is needed for the spans to receive clicks at all.
        name.setMovementMethod(LinkMovementMethod.getInstance());
        // initLoader reuses loader id 0 if it already exists, and forceLoad starts a load either
        // way.
        LoaderManager.getInstance(host.fragment).initLoader(0, null, host.fragment).forceLoad();
        host.listView = (ListView) host.binding.viewE;
        B0();
    }
}
