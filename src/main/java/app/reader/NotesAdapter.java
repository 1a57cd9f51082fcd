/*
 * Adapts a list of note rows, each a ContentValues, for MyNotesFragment. Count, items and ids are
 * read straight from the list given to the constructor. getView reuses row views through a
 * RowHolder2 tag, filling in the title and storing the note's _id and position for the row's menu
 * button.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import org.zendalin.blb.R;

public final class NotesAdapter extends ArrayAdapter
{
	public final ArrayList notes;
	public final Context context;
	public final MyNotesFragment fragment;
	public final LayoutInflater inflater;
	public PopupMenu popupMenu = null;
	public final int style;

	public NotesAdapter(MyNotesFragment fragment, Context context, ArrayList list, int style2)
	{
		super(context, 0, list);
		this.context = context;
		notes = list;
		inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.fragment = fragment;
		style = style2;
	}

	@Override
	public int getCount()
	{
		return notes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (ContentValues)notes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the note's _id; a row without _id makes the unboxing throw
		// NullPointerException.
		return ((ContentValues)notes.get(position)).getAsLong("_id").longValue();
	}

	@Override
	@SuppressWarnings("unused")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RowHolder2 holder;
		TextView title;
		// A new row view is inflated only when none is recycled; a recycled row brings its holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_notes_item_entry, null);

			holder = new RowHolder2();
			title = convertView.findViewById(R.id.notesTitle);
			holder.countView = title;

			convertView.setTag(holder);
		} else {
			holder = (RowHolder2)convertView.getTag();
		}

		ContentValues map = (ContentValues)notes.get(position);
		VerseLocation verseList = new VerseLocation(map.getAsLong("bibleID").longValue());
		final String verseTitle = map.getAsString("noteTitle");
		holder.countView.setText(verseTitle);
		// The _id stored here is later read as holder.count when notes are copied to another
		// notebook.
		holder.count = map.getAsInteger("_id").intValue();
		holder.position = position;
		View view = convertView.findViewById(R.id.content_more);
		// The listener is set on every bind, so the button of a recycled row is bound again.
		view.setOnClickListener(new com.google.android.material.datepicker.n_2(26, this));

		return convertView;
	}
}
