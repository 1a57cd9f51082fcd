/*
 * Supplies rows for a filterable author list: each ScriptureRef in filteredAuthors becomes either
 * a section header row (type 1), which is never recycled, or a recycled author row. An author row
 * shows the name, an item count and an optional bracketed native-language name. getCount, getItem
 * and getView all read filteredAuthors, which starts as a copy of the constructor's list. Whatever
 * replaces that list through the ListFilter from getFilter therefore decides what the list shows,
 * while authors keeps the full set.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import app.filter.ListFilter;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class AuthorListAdapter extends ArrayAdapter implements Filterable {
	public static final int ITEM_TYPE_AUTHOR = 0;
	public static final int ITEM_TYPE_HEADER = 1;
	public final CommentaryFragment owner;
	public final BibleReaderActivity activity;
	public final LayoutInflater inflater;
	public final ArrayList authors;
	/**
	 * Positions passed to getCount, getItem and getView all index this list, not authors.
	 */
	public ArrayList filteredAuthors;

	public AuthorListAdapter(CommentaryFragment owner, BibleReaderActivity context, ArrayList authors) {
		super(context.getApplicationContext(), 0, authors);
		this.authors = authors;
		this.filteredAuthors = new ArrayList(this.authors);
		this.owner = owner;
		this.activity = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return this.filteredAuthors.size();
	}

	@Override
	public final Object getItem(int position) {
		return (ScriptureRef) this.filteredAuthors.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ScriptureRef commentary = (ScriptureRef) this.filteredAuthors.get(position);
		RowHolder holder = null;
		String authorName = commentary.subtitle;
		int type = commentary.type;
		int position2 = commentary.chapter;
		LayoutInflater inflater = this.inflater;
		View layout;
		// Header rows are inflated fresh and carry no RowHolder tag, so when one comes back as
		// convertView, getTag yields null and the holder check below inflates a new author row
		// instead of reusing it.
		if (type == 1) {
			layout = inflater.inflate(R.layout.comm_author_mid_header, (ViewGroup) null);
			((TextView) layout.findViewById(R.id.headerText)).setText(R.string.womens_ministry);
			layout.setOnTouchListener(new TouchClickListener(1));
			layout.setOnClickListener(new NoOpClickListener(1));
			return layout;
		}

		// For a note of "Deutsch" this yields "(Deutsch)"; it is set on every author row but shown
		// only when chapter is not 1.
		String nativeLanguageName = new StringBuilder("(").append(commentary.note).append(")").toString();

		if (convertView != null) {
			holder = (RowHolder) convertView.getTag();
		}

		if (convertView == null || holder == null) {
			layout = inflater.inflate(R.layout.comm_author_item, null);
			holder = new RowHolder();

			holder.titleView = layout.findViewById(R.id.authorName);
			holder.subtitleView = layout.findViewById(R.id.itemsCount);
			holder.detailView = layout.findViewById(R.id.nativeLanguageName);

			layout.setTag(holder);
		} else {
			layout = convertView;
		}

		// Reset to GONE first because a recycled row may still have it visible from a previous
		// item.
		holder.detailView.setVisibility(View.GONE);
		holder.detailView.setText(nativeLanguageName);
		if (position2 != 1) {
			holder.detailView.setVisibility(View.VISIBLE);
		}

		holder.titleView.setText(authorName);
		holder.subtitleView.setText(this.activity.getString(R.string.text_items_count, commentary.verse));
		holder.rowIndex = commentary.bookId;
		holder.columnIndex = position2;
		layout.setOnClickListener(new com.google.android.material.datepicker.n_2(15, this));
		return layout;
	}

	@Override
	public final Filter getFilter() {
		return new ListFilter(this);
	}
}
