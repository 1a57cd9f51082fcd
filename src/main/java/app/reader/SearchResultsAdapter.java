package app.reader;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendalin.blb.BibleReaderActivity;

/**
 * Rows of the advanced search results (_id, bibleID, Narration): the verse reference, and the
 * verse text with the searched words marked. Each row is tagged with a NotebookRowViews whose
 * rowId is the verse id.
 */
public final class SearchResultsAdapter extends CursorAdapter {
    /** Set once the first result cursor has been shown. */
    public boolean loaded;

    public SearchResultsAdapter(AdvancedSearchFragment fragment, BibleReaderActivity activity) {
        super(activity, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            loaded = true;
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        NotebookRowViews row = new NotebookRowViews();
        row.nameView = (TextView) view.findViewById(android.R.id.text1);
        row.countView = (TextView) view.findViewById(android.R.id.text2);
        view.setTag(row);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NotebookRowViews row = (NotebookRowViews) view.getTag();
        row.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("bibleID"));
        VerseLocation location = new VerseLocation(row.rowId);
        row.nameView.setText(location.bookTitle + " " + location.chapterOffset + ":" + location.verseInChapter);
        String text = cursor.getString(cursor.getColumnIndexOrThrow("Narration"));
        // The quoted terms of the query are marked in the text outside its tags; "*" stands for
        // any further letters.
        StringBuilder terms = new StringBuilder();
        Matcher quoted = Pattern.compile("\"([^\"]+)\"").matcher(AdvancedSearchFragment.searchQuery);
        while (quoted.find()) {
            terms.append(terms.length() == 0 ? "(?i)" : "|");
            String[] parts = quoted.group(1).split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                terms.append(i > 0 ? "[" + SearchHighlighter.letterClass + "]*" : "").append(Pattern.quote(parts[i]));
            }
        }
        if (terms.length() > 0) {
            text = SearchHighlighter.highlight(Pattern.compile("([^<>]+)(?![^<>]*>)").matcher(text), terms.toString());
        }
        row.countView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
