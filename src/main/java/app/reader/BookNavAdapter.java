/*
 * Supplies the cells of the quick-navigation grid of book names for one testament. The constructor
 * slices the shared name table once. getView inflates a new cell or reuses a recycled one, keeping
 * its TextView and book index in an ItemHolder stored as the view's tag, so reused cells skip
 * findViewById.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.zendalin.blb.R;

public final class BookNavAdapter extends BaseAdapter {
    public final String[] bookNames;
    public final QuickNavFragment.BookGridFragment owner;
    public final LayoutInflater inflater;

    /**
     * Testament 1 takes table indexes 40 to 66 (27 names). Any other value takes 1 to 39 (39
     * names), so index 0 of the table is never shown.
     */
    public BookNavAdapter(QuickNavFragment.BookGridFragment owner) {
        this.owner = owner;
        this.inflater = (LayoutInflater) owner.requireActivity().getSystemService("layout_inflater");
        int testament = owner.testament;
        int i = 1;
        int i2 = 40;
        if (testament == 1) {
            i = 40;
            i2 = 67;
        }
        this.bookNames = Arrays.copyOfRange(AdvancedKeywords.bookNames, i, i2);
    }

    @Override
    public final int getCount() {
        return this.bookNames.length;
    }

    /**
     * getItem and getItemId carry no data; each cell's book index lives on its holder instead.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ItemHolder itemHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.booknav_grid_item, viewGroup, false);
            itemHolder = new ItemHolder();
            itemHolder.title = (TextView) view.findViewById(R.id.grid_item_text);
            itemHolder.title.setOnClickListener(new com.google.android.material.datepicker.n_2(11, this));
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }
        itemHolder.title.setText(this.bookNames[position]);
        // The holder's position comes from the name-to-index map, so the cell carries the book's
        // index rather than its place in the grid.
        if (AdvancedKeywords.bookIndexes.containsKey(this.bookNames[position])) {
            Integer iValueOf = (Integer) AdvancedKeywords.bookIndexes.get(this.bookNames[position]);
            if (iValueOf != null) {
                itemHolder.position = iValueOf.intValue();
            }
        }
        return view;
    }
}
