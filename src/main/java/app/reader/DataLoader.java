/*
 * Runs one of four database reads off the main thread and returns the rows as a list, choosing the
 * read by the integer given to the constructor. Every input comes from static fields of the
 * calling fragments (AuthorAudioFragment, CommentaryAuthorFragment, CommentaryFragment,
 * HistoryFragment), so those must be set before the loader starts. Each branch calls ensureOpen on
 * a BibleDatabase, runs its query, copies the cursor rows into objects, closes the cursor and
 * returns the list as a plain Object. The caller must cast the result to match the kind it
 * requested.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import androidx.loader.content.AsyncTaskLoader;
import net.zetetic.database.DatabaseUtils;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Each instance is bound to one kind for its whole life; loadInBackground reads the current
 * fragment statics every time it runs, not the values present at construction.
 */
public final class DataLoader extends AsyncTaskLoader {
    /**
     * 0 loads audio items, 1 loads an author's sections, 2 loads authors, and any other value
     * loads history.
     */
    public final int kind;

    public DataLoader(final Context context, final int what) {
        super(context);
        kind = what;
    }

    @Override
    public final Object loadInBackground() {
        switch (kind) {
        // Returns ArrayList<AudioContentItem> in articleOrder, or an empty list when no rows
        // match. The ids are bound as arguments, while the access level is joined into the SQL
        // text, so only rows whose displayStatus is at least that level are returned.
        case 0: {/* load audio content of one section */
            ArrayList<AudioContentItem> mArray = new ArrayList<>();
            BibleDatabase commentaryDb = AuthorAudioFragment.commentaryDb;
            int authorID = AuthorAudioFragment.authorId;
            int commID = AuthorAudioFragment.commId;
            int sectionID = AuthorAudioFragment.sectionId;
            // Must come before the database field is read, because the query goes straight through
            // that field.
            commentaryDb.ensureOpen();
            Cursor cursor = commentaryDb.database.query("audioContent",
                    new String[]{"contentID", "title", "ytVideo"},
                    "authorID=? AND commID=? AND sectionID=? AND displayStatus>="
                            + BibleDatabase.accessLevel,
                    new String[]{Integer.toString(authorID), Integer.toString(commID),
                            Integer.toString(sectionID)},
                    null, null, "articleOrder");

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int contentID = cursor.getInt(cursor.getColumnIndexOrThrow("contentID"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String ytVideo = cursor.getString(cursor.getColumnIndexOrThrow("ytVideo"));
                    // Author, commentary and section ids come from the fragment statics rather
                    // than the row, so every item in the list shares them.
                    mArray.add(new AudioContentItem(title, ytVideo, authorID, commID, sectionID, contentID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return mArray;
        }

        // Returns one of two shapes: a list of nested maps on the text author screen, otherwise an
        // ArrayList<CommItem> for a spinner.
        case 1: {/* load sections of one author */
            final ArrayList<CommItem> spinnerItems = new ArrayList<>();
            final int loopAuthor = CommentaryAuthorFragment.authorId;
            int counter = 0;
            // The language id is used to build both queries and is then reused inside the text
            // loop to hold each row's contentID.
            int loopCount = CommentaryAuthorFragment.languageId;
            String loopSection = "";
            BibleDatabase commentaryDb = CommentaryAuthorFragment.database;
            commentaryDb.ensureOpen();

            // using LinkedHashMap to maintain insertion order
            Cursor cursor;
            // The literal is on the left, so a null screenName takes the audio branch instead of
            // throwing.
            if ("TEXT_COMM_AUTHOR_VIEW".equals(CommentaryAuthorFragment.screenName)) {
                // Commentaries with active = 1 pass, and every commentary passes when accessLevel
                // is 1. The ORDER BY keeps rows of the same commentary and section next to each
                // other, which the grouping loop below depends on.
                cursor = commentaryDb.database.rawQuery(
                        " SELECT\t[TC].[commID], [CG].[commName], [TC].[sectionID], [CS].[sectionName],\t\t\t[TC].[contentID], [TC].[title], [TC].[subTitle1], [TC].[sectionFilename],\t\t\t[TC].[articleOrder], [TC].[sermonID], [CS].[sectionOrder] FROM\t[textContent] TC JOIN\t\t\t[commSections] CS ON\t\t\t\t[TC].[sectionID] = [CS].[sectionID] AND [TC].[commID] = [CS].[commID] JOIN\t\t\t[commGroups] CG ON\t\t\t\t[TC].[commID] = [CG].[commID] WHERE\t[TC].[authorID] = "
                                + loopAuthor
                                + "\t\tAND ([CG].[active] = 1 OR " + BibleDatabase.accessLevel
                                + " = 1)\t\tAND [TC].[languageID] = " + loopCount
                                + "\t\tAND [TC].[displayStatus] >= " + BibleDatabase.accessLevel
                                + " ORDER BY [groupOrder], [sectionOrder], [articleOrder]");

                // Holds one single-key map per commentary, in query order: commName maps to an
                // ordered map of sectionName to that section's VerseRange list.
                final ArrayList<LinkedHashMap<String, LinkedHashMap<String, List<VerseRange>>>>
                        mTextMap = new ArrayList<>();
                LinkedHashMap<String, List<VerseRange>> chSecObj = new LinkedHashMap<>();
                List<VerseRange> arrObj = Collections.emptyList();
                // The previous ids start at 0, so the first row opens a group as long as its
                // commID is not 0.
                int prevCommID = 0;
                int prevSectionID = 0;
                if (cursor.moveToFirst()) {
                    int commIDCount = cursor.getColumnIndexOrThrow("commID");
                    int sectionIDCount =
                            cursor.getColumnIndexOrThrow("sectionID");
                    int commNameCount =
                            cursor.getColumnIndexOrThrow("commName");
                    int contentIDCount =
                            cursor.getColumnIndexOrThrow("contentID");
                    int titleCount = cursor.getColumnIndexOrThrow("title");
                    int sectionNameCount =
                            cursor.getColumnIndexOrThrow("sectionName");
                    int sermonIDCount = cursor.getColumnIndexOrThrow("sermonID");
                    int sectionFileCount =
                            cursor.getColumnIndexOrThrow("sectionFileName");
                    int subTitle1Count =
                            cursor.getColumnIndexOrThrow("subTitle1");
                    do {
                        int commID = cursor.getInt(commIDCount);
                        int sectionID = cursor.getInt(sectionIDCount);
                        String loopArr = cursor.getString(commNameCount);
                        String loopObj = cursor.getString(sectionNameCount);
                        // a new commentary starts a new group, a new section a new list
                        if (prevCommID != commID) {
                            chSecObj = new LinkedHashMap<>();
                            arrObj = new ArrayList<>();
                            mTextMap.add(new LinkedHashMap<String, LinkedHashMap<String, List<VerseRange>>>());
                            // counter++ yields the index of the map just added, which always
                            // equals mTextMap.size() - 1 at this point.
                            mTextMap.get(counter++).put(loopArr, chSecObj);
                            chSecObj.put(loopObj, arrObj);
                        } else if (prevSectionID != sectionID) {
                            arrObj = new ArrayList<>();
                            chSecObj.put(loopObj, arrObj);
                        }
                        // From here the loop variables take new meanings: loopCount is the
                        // contentID, loopArr the title, and loopObj the first subtitle.
                        loopCount = cursor.getInt(contentIDCount);
                        loopArr = cursor.getString(titleCount);
                        loopObj = cursor.getString(subTitle1Count);
                        int loopID = cursor.getInt(sermonIDCount);
                        String loopFile = cursor.getString(sectionFileCount);
                        String loopSub = cursor.getString(commNameCount);
                        String loopTitle = cursor.getString(sectionNameCount);
                        arrObj.add(
                                new VerseRange(loopCount, loopAuthor, loopArr, loopObj,
                                        loopID, loopFile, commID,
                                        loopSub, sectionID, loopTitle));

                        // Updated only after the row is added, so the next row is compared with
                        // this one.
                        prevCommID = commID;
                        prevSectionID = sectionID;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Only this branch returns mTextMap; spinnerItems stays unused on this path.
                return mTextMap;
            } else {
                // When the author is the default one, a header item is added ahead of each
                // commentary's sections.
                boolean defAudio = CommentaryAuthorFragment.author.isDefault;
                // DISTINCT yields one row per commentary and section that has visible audio,
                // ordered by group and then section, so each commentary's sections arrive
                // together.
                cursor = commentaryDb.database.rawQuery(
                        " SELECT\tDISTINCT  [CG].[commID], [CS].[sectionID], [CS].[sectionName], [CG].[commName] FROM\t[audioContent] AC JOIN  \t\t\t[commGroups] CG ON  \t\t\t\t[AC].[commID] = [CG].[commID] JOIN  \t\t\t[commSections] CS ON  \t\t\t\t[CS].[commID] = [AC].[commID] AND [CS].[sectionID] = [AC].[sectionID] WHERE\t[AC].[authorID] = "
                                + loopAuthor
                                + "\t\t\tAND ([CG].[active] = 1 OR " + BibleDatabase.accessLevel
                                + " = 1)\t\t\tAND [AC].[languageID] = " + loopCount
                                + "\t\t\tAND [AC].[displayStatus] >= " + BibleDatabase.accessLevel
                                + " ORDER BY\t[CG].[groupOrder], [CS].[sectionOrder]");
                if (cursor.moveToFirst()) {
                    int commIDCount = cursor.getColumnIndexOrThrow("commID");
                    int commNameCount = cursor.getColumnIndexOrThrow("commName");
                    int sectionIDCount =
                            cursor.getColumnIndexOrThrow("sectionID");
                    int sectionNameCount =
                            cursor.getColumnIndexOrThrow("sectionName");
                    int prevCommID = 0;
                    do {
                        int commID = cursor.getInt(commIDCount);
                        // header item before the sections of each commentary
                        if (defAudio && prevCommID != commID) {
                            loopSection = cursor.getString(commNameCount);
                            spinnerItems.add(new CommItem(loopSection));
                        }
                        int sectionID = cursor.getInt(sectionIDCount);
                        String sectionName =
                                cursor.getString(sectionNameCount);
                        String loopTitle = cursor.getString(commNameCount);
                        spinnerItems.add(
                                new CommItem(loopAuthor, commID, sectionID, sectionName,
                                        loopTitle));
                        prevCommID = commID;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // For the audio branch this is a list of CommItem, which is empty when no rows match.
            return spinnerItems;
        }

        // viewMode 2 counts audioContent and any other value counts textContent. Each result row
        // is one author in one language, with cCount giving that author's visible items in that
        // language.
        case 2: {/* load authors */
            ArrayList<ScriptureRef> mArray = new ArrayList<>();
            BibleDatabase commentaryDb = CommentaryFragment.commentaryDb;
            int viewMode = CommentaryFragment.viewMode;
            commentaryDb.ensureOpen();
            Cursor cursor = commentaryDb.database.rawQuery(
                    "SELECT DISTINCT [A].[authorID], [A].[directoryName], [A].[displayNameReverse], [A].[languages], [AC].[languageID], [AC].[cCount], [L].[nativeName], [gender] FROM [commAuthors] A JOIN\t\t\t(\t\t\t\tSELECT\t[authorID], [languageID], COUNT(contentID) [cCount]\t\t\t\tFROM\t"
                            +
                            (2 == viewMode ?
                                    "[audioContent]" : "[textContent]") +
                            "\t\t\t\tWHERE\t[displayStatus] >= "
                            // show only content at or above the current access level
                            + BibleDatabase.accessLevel +
                            "\t\t\t\tGROUP BY [authorID], [languageID]\t\t\t) AC ON\t\t\t\t[A].[authorID] = [AC].[authorID] JOIN\t\t\t[languages] L ON\t\t\t\t[L].[languageID] = [AC].[languageID] WHERE [authorStatusID] & " +
                            // WHERE clause excludes entries without a matching bit set
                            viewMode + " = " +
                            viewMode +
                            "\t\t\tAND EXISTS (\t\t\t\t\t\t\tSELECT\t[authorID]\t\t\t\t\t\t\tFROM\t[commGroups]\t\t\t\t\t\t\tWHERE\t[A].[authorID] = [authorID]\t\t\t\t\t\t\t\t\tAND [commType] & " +
                            viewMode + " = " +
                            viewMode +
                            "\t\t\t\t\t\t\t\t\tAND [active] > 0\t\t\t\t\t\t)\t\t\tAND EXISTS (\t\t\t\t\t\t\tSELECT\t[authorID]\t\t\t\t\t\t\tFROM\t[authorBios]\t\t\t\t\t\t\tWHERE\t[A].[authorID] = [authorID]\t\t\t\t\t\t\t\t\tAND [contentType] & " +
                            viewMode + " = " +
                            viewMode +
                            "\t\t\t\t\t\t) ORDER BY [gender] DESC, [displayNameReverse], [AC].[languageID]");

            if (cursor.moveToFirst()) {
                // Starting at 1 means a separator goes before the first row whenever its gender is
                // not 1. Because rows are sorted by gender in descending order, each gender forms
                // one run. For example, genders 1, 1, 0 give A, B, separator, C.
                int loopCount = 1;
                int idCount = cursor.getColumnIndexOrThrow("authorID");
                int dirCount = cursor.getColumnIndexOrThrow("directoryName");
                int nameCount = cursor.getColumnIndexOrThrow("displayNameReverse");
                int langCount = cursor.getColumnIndexOrThrow("languages");
                int langIdCount = cursor.getColumnIndexOrThrow("languageID");
                int cCountCount = cursor.getColumnIndexOrThrow("cCount");
                int natLangCount = cursor.getColumnIndexOrThrow("nativeName");
                int genCount = cursor.getColumnIndexOrThrow("gender");

                // looping through all rows and adding to a list
                do {
                    int loopGender = cursor.getInt(genCount);
                    // separator item whenever the gender changes
                    if (loopGender != loopCount) {
                        loopCount = loopGender;
                        // An empty ScriptureRef marks the boundary between gender runs.
                        mArray.add(new ScriptureRef());
                    }
                    mArray.add(new ScriptureRef(cursor.getInt(idCount),
                            cursor.getString(dirCount), cursor.getString(nameCount),
                            cursor.getString(langCount), cursor.getInt(langIdCount),
                            cursor.getInt(cCountCount), cursor.getString(natLangCount)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return mArray;
        }

        // Returns every history row, newest first, as an ArrayList<ContentValues>, or an empty
        // list when the table has no rows.
        default: {/* load history */
            ArrayList<ContentValues> mArray = new ArrayList<>();
            SQLiteDatabase db;
            BibleDatabase historyDb = HistoryFragment.historyDb;
            historyDb.ensureOpen();
            db = historyDb.database;
            // newest entries first
            Cursor cursor = db.query("history",
                    new String[]{"*"}, null, null, null, null,
                    "timestamp DESC");

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ContentValues row = new ContentValues();
                    // Copies each column of the current row into a new ContentValues keyed by
                    // column name. A fresh object is made per row, so the list entries stay
                    // independent after the cursor closes.
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    mArray.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return mArray;
        }}
    }
}
