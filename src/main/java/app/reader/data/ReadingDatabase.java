package app.reader.data;

import android.content.Context;
import android.database.Cursor;

import app.reader.BibleDatabase;
import app.reader.VerseLocation;

/**
 * Reading-plan queries. The ReadingPlans database lists the plans; each plan's table holds one
 * row per chapter to read (chapterID), in reading order, with the plan day (passageID) it falls
 * on.
 */
public final class ReadingDatabase {
    public final BibleDatabase bibleDatabase;

    public ReadingDatabase(Context context) {
        this.bibleDatabase = BibleDatabase.getInstance(context, "ReadingPlans");
    }

    /** The plan row, with its title, summary and table. */
    public Cursor getPlan(int plan) {
        bibleDatabase.ensureOpen();
        return bibleDatabase.database.query("ReadingPlans", new String[]{"_id", "ReadingPlanTitle", "ReadingPlanSummary", "ReadingPlanTable"},
                "_id=?", new String[]{Integer.toString(plan)}, null, null, null);
    }

    /** The name of the plan's table, or null for an unknown plan. */
    public String getPlanTable(int plan) {
        Cursor c = getPlan(plan);
        String table = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("ReadingPlanTable")) : null;
        c.close();
        return table;
    }

    /** The day of the plan that comes after the given number of chapters read; 0 when none is left. */
    public int nextPassage(int plan, int chaptersRead) {
        String table = getPlanTable(plan);
        Cursor c = bibleDatabase.database.rawQuery("SELECT [passageID] FROM [" + table + "] ORDER BY [_id]", null);
        int day = c.moveToPosition(chaptersRead) ? c.getInt(0) : 0;
        c.close();
        return day;
    }

    /** The chapters of one day of the plan, in reading order. */
    public Cursor getReadingCursor(int day, int plan) {
        String table = getPlanTable(plan);
        return bibleDatabase.database.rawQuery("SELECT [_id], [passageID], [chapterID] FROM [" + table
                + "] WHERE [passageID]=? ORDER BY [_id]", new String[]{Integer.toString(day)});
    }

    /** The chapters of the cursor as text, as "Genesis 1-3, Matthew 1". */
    public static String getReadingText(Cursor c) {
        StringBuilder text = new StringBuilder();
        String book = null;
        int first = 0;
        int last = 0;
        if (c.moveToFirst()) {
            do {
                VerseLocation location = new VerseLocation(c.getInt(c.getColumnIndexOrThrow("chapterID")) * 1000L + 1L);
                if (location.bookTitle.equals(book) && location.chapterOffset == last + 1) {
                    last = location.chapterOffset;
                    continue;
                }
                appendChapters(text, book, first, last);
                book = location.bookTitle;
                first = location.chapterOffset;
                last = first;
            } while (c.moveToNext());
        }
        appendChapters(text, book, first, last);
        return text.toString();
    }

    private static void appendChapters(StringBuilder text, String book, int first, int last) {
        if (book == null) {
            return;
        }
        if (text.length() > 0) {
            text.append(", ");
        }
        text.append(book).append(' ').append(first);
        if (last > first) {
            text.append('-').append(last);
        }
    }
}
