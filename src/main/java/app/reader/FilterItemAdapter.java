/*
 * Supplies the rows of a list backed by the shared static AdvancedKeywords.filterItems list,
 * inflating each row once and reusing it through a holder stored in the view's tag. Each row shows
 * either a title with a count or a single full-width text. The row at selectedPosition gets a
 * theme color as its background, and every other row is reset to transparent. The context passed
 * in must be a BibleReaderActivity, since the constructor casts it.
 */
package app.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

/**
 * Adapter for the advanced search filter list; highlights the selected row.
 */
public final class FilterItemAdapter extends BaseAdapter {

    public final Context context;
    public final BibleReaderActivity activity;
    public final LayoutInflater inflater;

    /**
     * Public and mutable; rows pick up a new value only when they are bound again.
     */
    public int selectedPosition;

    public FilterItemAdapter(Context context, int position) {
        this.context = context;
        // Throws ClassCastException if the context is any other kind of Context.
        this.activity = (BibleReaderActivity) context;
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        // Size and items are read live from the static list, so changes to it show on the next
        // refresh.
        return AdvancedKeywords.filterItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return AdvancedKeywords.filterItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View rowView, ViewGroup parent) {
        final FilterModels.FilterItem item = (FilterModels.FilterItem) AdvancedKeywords.filterItems.get(position);
        final ItemViewHolder holder;

        // A recycled row already carries its holder, so the lookups run only for newly inflated
        // rows.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adv_search_view_filter_item, null);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.top_view);
            holder.countView = (TextView) rowView.findViewById(R.id.bottom_view);
            holder.detailView = (TextView) rowView.findViewById(R.id.all_view);
            rowView.setTag(holder);
        } else {
            holder = (ItemViewHolder) rowView.getTag();
        }

        // Only an exact empty string selects the single-view layout; a null count takes the
        // two-view branch.
        final Object count = item.count, title = item.title;

        // Items without a second line are shown in the single full-width view
        if ("".equals(count)) {
            holder.detailView.setText((CharSequence) title);
            holder.titleView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setText((CharSequence) title);
            holder.countView.setText((CharSequence) item.count);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.GONE);
        }

        // A recycled row may still hold the highlight from an earlier position, so it is cleared
        // first.
        rowView.findViewById(R.id.interior).setBackgroundColor(Color.TRANSPARENT);
        if (position == selectedPosition) {
            final TypedArray a = activity.obtainStyledAttributes(AttrIds.attrIds);
            // Falls back to R.color.mb_selected when the theme does not define the attribute at
            // that index.
            final int selectedColor = a.getColor(25, context.getColor(R.color.mb_selected));
            a.recycle();
            rowView.findViewById(R.id.interior).setBackgroundColor(selectedColor);
        }
        return rowView;
    }
}
