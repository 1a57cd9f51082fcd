/*
 * Drag-and-drop list adapter for notebooks, in which each item is a pair of a Long id and a map
 * holding the notebook name and a count. Both onBindViewHolder overloads lead into bindItem, which
 * runs the base drag binding and then fills in the title and the count in parentheses.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.zendalin.blb.R;

public final class NotebookListAdapter extends DragItemAdapter {
    public SourceHolder loadingView, emptyView, errorView;

    public final int itemLayout, dragHandleId;

    public NotebookListAdapter(ArrayList itemList) {
        itemLayout = R.layout.my_notebooks_item_entry;
        dragHandleId = R.id.leftside;
        setItemList(itemList);
    }

    /**
     * The pair's first value serves as the stable item id and must be a Long, or the cast fails.
     */
    @Override public final long getUniqueItemId(int position) {
        return (Long) ((androidx.core.util.Pair) mItemList.get(position)).first;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Both bind overloads cast to NotebookViewHolder, which is the only holder type created
        // here.
        return new NotebookViewHolder(this, view);
    }

    /**
     * The base binding runs first, then this item's name and count replace the holder's text. A
     * count of 5 shows as "(5)", and a missing count shows as "(null)".
     */
    public final void bindItem(NotebookViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        androidx.core.util.Pair mListItem = (androidx.core.util.Pair) mItemList.get(position);
        Map data = (Map) mListItem.second;
        holder.titleView.setText((CharSequence) data.get("notebook_name"));
        holder.countView.setText(String.format("(%s)", data.get("cCount")));
        // The whole pair is stored as the row's tag, so handlers on the row can recover the id and
        // the data.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotebookViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindItem((NotebookViewHolder)holder, position);
    }

}
