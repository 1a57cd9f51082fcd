/*
 * Shows each history row as a two-line list item, with the title above a formatted date and time,
 * and reuses recycled views through a tag holder. getView also copies the row's ids and link into
 * that holder so later handlers can read them from the view.
 */
package app.reader;

import android.content.ContentValues;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.zendalin.blb.BibleReaderActivity;

/**
 * The history list: title and time of each visited passage or resource, newest first. Each row is
 * tagged with a SearchResultRow that holds what reopening or deleting it needs.
 */
public final class HistoryAdapter extends ArrayAdapter<ContentValues> {
    public final ArrayList<ContentValues> rows;

    public HistoryAdapter(BibleReaderActivity activity, ArrayList<ContentValues> rows) {
        super(activity, android.R.layout.simple_list_item_2, rows);
        this.rows = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultRow row;
        // Inflate and look up the text views only for a new view; a recycled one returns its
        // holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            row = new SearchResultRow();
            row.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            row.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(row);
        } else {
            row = (SearchResultRow) convertView.getTag();
        }
        ContentValues values = getItem(position);
        row.rowId = intValue(values, "_id");
        // Holder fields take history meanings: book is the list position, chapter the event type,
        // verse the Bible id and endVerse the scroll offset.
        row.book = position;
        row.chapter = intValue(values, "eventType");
        row.verse = intValue(values, "bibleID");
        row.endVerse = intValue(values, "scrollTo");
        row.reference = values.getAsString("link");
        row.titleView.setText(values.getAsString("title"));
        Long timestamp = values.getAsLong("timestamp");
        // Set even when empty, so a recycled view doesn't keep the previous row's date.
        row.subtitleView.setText(timestamp == null ? "" : DateUtils.formatDateTime(getContext(), timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        return convertView;
    }

    /**
     * Absent or null keys read as 0 instead of failing on unboxing.
     */
    private static int intValue(ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        return value == null ? 0 : value;
    }
}
