package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.List;

import app.reader.VerseLocation;

/**
 * Builds the text of copied or shared verses from (verse id, text) pairs, laid out by the copy
 * settings (defaults as StartupTask sets them):
 * COPY_ORDER on copies several verses as one numbered paragraph laid out by CO_PARAGRAPH
 * (co_prv reference first, co_pvr reference last) with numbers delimited by CO_NUM_DELIMS
 * (co_nd + left and right: n none, p parentheses, b brackets, d a dot on the right); off, or for
 * a single verse, each verse is a line laid out by CO_LINE (co_l + l same line or n next line,
 * then rv reference first or vr reference last). CO_REF_DELIMS wraps the reference (co_rdn none,
 * co_rdp parentheses, co_rdd a leading dash), CO_ABBREV shortens the book name, CO_QUOTED quotes
 * the text and CO_SQRBRKT puts the version in square brackets rather than parentheses.
 */
public final class PassageFormatter {
    private PassageFormatter() {
    }

    /** The copy settings that format reads. */
    public static SharedPreferences buildSuffix(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String format(List<Pair<Integer, String>> verses, String version, SharedPreferences settings) {
        boolean abbreviate = settings.getBoolean("CO_ABBREV", false);
        boolean quoted = settings.getBoolean("CO_QUOTED", false);
        String versionTag = settings.getBoolean("CO_SQRBRKT", true) ? "[" + version + "]" : "(" + version + ")";
        String refDelims = settings.getString("CO_REF_DELIMS", "co_rdn");
        StringBuilder text = new StringBuilder();
        if (verses.size() > 1 && settings.getBoolean("COPY_ORDER", true)) {
            String numDelims = settings.getString("CO_NUM_DELIMS", "co_ndnn");
            StringBuilder paragraph = new StringBuilder();
            for (Pair<Integer, String> verse : verses) {
                if (paragraph.length() > 0) {
                    paragraph.append(' ');
                }
                paragraph.append(numberDelimiter(numDelims, 5)).append(new VerseLocation(verse.first).verseInChapter)
                        .append(numberDelimiter(numDelims, 6)).append(' ').append(verse.second);
            }
            String reference = wrap(reference(verses, abbreviate) + " " + versionTag, refDelims);
            String body = quoted ? "\u201c" + paragraph + "\u201d" : paragraph.toString();
            text.append(settings.getString("CO_PARAGRAPH", "co_prv").endsWith("vr") ? body + "\n" + reference : reference + "\n" + body);
        } else {
            String line = settings.getString("CO_LINE", "co_llrv");
            String separator = line.charAt(4) == 'n' ? "\n" : " ";
            for (Pair<Integer, String> verse : verses) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                String reference = wrap(reference(Collections.singletonList(verse), abbreviate) + " " + versionTag, refDelims);
                String body = quoted ? "\u201c" + verse.second + "\u201d" : verse.second;
                text.append(line.endsWith("vr") ? body + separator + reference : reference + separator + body);
            }
        }
        return text.toString();
    }

    /** "Book c:v", with runs of verses as v-v, gaps as v,v and other chapters after "; ". */
    private static String reference(List<Pair<Integer, String>> verses, boolean abbreviate) {
        StringBuilder reference = new StringBuilder();
        VerseLocation previous = null;
        boolean inRun = false;
        for (Pair<Integer, String> verse : verses) {
            VerseLocation location = new VerseLocation(verse.first);
            String book = abbreviate ? location.bookName : location.bookTitle;
            if (previous != null && location.verse == previous.verse + 1) {
                inRun = true;
            } else {
                if (inRun) {
                    reference.append('-').append(previous.verseInChapter);
                    inRun = false;
                }
                if (previous == null) {
                    reference.append(book).append(' ').append(location.chapterOffset).append(':');
                } else if (location.chapter == previous.chapter) {
                    reference.append(',');
                } else if (location.bookIndex == previous.bookIndex) {
                    reference.append("; ").append(location.chapterOffset).append(':');
                } else {
                    reference.append("; ").append(book).append(' ').append(location.chapterOffset).append(':');
                }
                reference.append(location.verseInChapter);
            }
            previous = location;
        }
        if (inRun) {
            reference.append('-').append(previous.verseInChapter);
        }
        return reference.toString();
    }

    private static String wrap(String reference, String refDelims) {
        if (refDelims.endsWith("p")) {
            return "(" + reference + ")";
        }
        return refDelims.endsWith("d") ? "\u2014 " + reference : reference;
    }

    /** The left (position 5) or right (position 6) delimiter of a verse number. */
    private static String numberDelimiter(String numDelims, int position) {
        boolean left = position == 5;
        switch (numDelims.charAt(position)) {
            case 'p':
                return left ? "(" : ")";
            case 'b':
                return left ? "[" : "]";
            case 'd':
                return left ? "" : ".";
            default:
                return "";
        }
    }
}
