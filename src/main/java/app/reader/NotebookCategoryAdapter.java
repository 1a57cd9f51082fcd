/*
 * Backs a draggable list of notebook categories. Each item is a Pair: its first value is a Long id
 * the drag library uses to track rows, and its second is a Map holding categoryName and cCount.
 * Both bind overloads route through bindCategory, which also tags the row view with its whole Pair
 * so row handlers can read it.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.zendalin.blb.R;

public final class NotebookCategoryAdapter extends DragItemAdapter {

    public EntryHolder clickHandler;
    public EntryHolder longClickHandler;
    public EntryHolder actions;
    public final int labelId;
    public final int layoutRes;

    public NotebookCategoryAdapter(ArrayList arrayList) {
        this.layoutRes = R.layout.my_favorites_category_item_entry;
        this.labelId = R.id.leftside;
        setItemList(arrayList);
    }

    public final void bindCategory(CategoryViewHolder categoryViewHolder, int i) {
        // Calling the base class first keeps the drag library's own row state bound alongside the
        // text.
        super.onBindViewHolder(categoryViewHolder, i);
        Object[] objArr = new Object[1];
        Map map = (Map) ((androidx.core.util.Pair) this.mItemList.get(i)).second;
        categoryViewHolder.titleView.setText((CharSequence) map.get("categoryName"));
        objArr[0] = map.get("cCount");
        // The count is wrapped in parentheses, e.g. "4" becomes "(4)".
        categoryViewHolder.notesView.setText(String.format("(%s)", objArr));
        categoryViewHolder.itemView.setTag(this.mItemList.get(i));
    }

    @Override
    public final long getUniqueItemId(int i) {
        // Throws ClassCastException if the Pair's first value is not a Long.
        return ((Long) ((androidx.core.util.Pair) this.mItemList.get(i)).first).longValue();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCategory((CategoryViewHolder) holder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(
                this, LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutRes, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int i) {
        bindCategory((CategoryViewHolder) viewHolder, i);
    }
}
