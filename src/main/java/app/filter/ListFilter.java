package app.filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

import app.reader.AuthorListAdapter;
import app.reader.ScriptureRef;

/**
 * Narrows the author list to the authors whose name contains the typed text, ignoring case. An
 * empty text shows the whole list, section headers included.
 */
public final class ListFilter extends Filter {
    public final AuthorListAdapter adapter;

    public ListFilter(AuthorListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        ArrayList matches = new ArrayList();
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
        for (Object item : this.adapter.authors) {
            ScriptureRef author = (ScriptureRef) item;
            // Type 1 rows are headers; they show only in the unfiltered list.
            if (text.isEmpty() || (author.type != 1 && author.subtitle.toLowerCase(Locale.US).contains(text))) {
                matches.add(author);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.filteredAuthors = (ArrayList) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
