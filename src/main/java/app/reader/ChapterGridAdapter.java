/*
 * Feeds a chapter-number grid for the book held by the host ChapterGridFragment, one cell per
 * chapter. Cells are recycled through a ChapterGridHolder stored as the view tag, and every bind
 * rewrites the holder's book and chapter so a reused cell matches its new position.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.zendalin.blb.R;

public final class ChapterGridAdapter extends BaseAdapter {

    public final QuickNavFragment2.ChapterGridFragment host;
    public final LayoutInflater inflater;

    public ChapterGridAdapter(QuickNavFragment2.ChapterGridFragment chapterGridFragment) {
        super();
        host = chapterGridFragment;
        inflater = (LayoutInflater) host.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount(){
        // The chapter count is the length of the book's per-chapter verse-count array; 50 entries
        // give 50 cells.
        return AdvancedKeywords.chapterVerseCounts[host.bookNumber].length;
    }

    @Override
    public Object getItem(int i){
        return null;
    }

    @Override
    public long getItemId(int i){
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ChapterGridHolder holder;

        if(view==null) {
            view=inflater.inflate(R.layout.chapnav_grid_item, viewGroup, false);
            holder = new ChapterGridHolder();
            holder.textView=view.findViewById(R.id.grid_item_text);
            // The listener is attached only when a cell is first inflated; recycled cells keep it.
            holder.textView.setOnClickListener(new com.google.android.material.datepicker.n_2(12,this));
            view.setTag(holder);
        }else
            holder=(ChapterGridHolder) view.getTag();

        holder.book=host.bookNumber;
        // Position 0 shows "1"; Locale.US keeps ASCII digits on any device locale.
        holder.chapter=(1+index);
        holder.textView.setText(String.format(Locale.US, "%d", holder.chapter));

        return view;
    }
}
