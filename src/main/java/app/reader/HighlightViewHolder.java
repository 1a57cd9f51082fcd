/*
 * Holds the views of one row in a drag-sortable list of highlight categories. The super call makes
 * the view with id adapter.leftSideId the drag handle, and false turns off drag on long press,
 * leaving long press to show the remove dialog. A tap opens that category's entries through
 * adapter.selectedItem. The row's options button gets a ScriptureClickListener of kind 2.
 */
package app.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import androidx.core.util.Pair;
import org.zendalin.blb.R;

/**
 * Buffers the views that each row in the highlights list uses.
 */
public final class HighlightViewHolder extends DragItemAdapter.ViewHolder {
  public final TextView title;
  public final TextView count;
  public final ImageView icon;
  public final View rightSide;
  public final HighlightListAdapter adapter;

  public HighlightViewHolder(HighlightListAdapter adapter, View itemView) {
    super(itemView, adapter.leftSideId, false);
    this.adapter = adapter;
    title = itemView.findViewById(R.id.highlightTitle);
    // editButton is used only to attach its listener, so it is not kept as a field.
    ImageView editButton = itemView.findViewById(org.zendalin.blb.R.id.menuOptions);
    count = itemView.findViewById(org.zendalin.blb.R.id.cCount);
    icon = itemView.findViewById(org.zendalin.blb.R.id.list_item_entry_drawable);
    rightSide = itemView.findViewById(org.zendalin.blb.R.id.right_side);
    editButton.setOnClickListener(new ScriptureClickListener(this, 2, itemView));
  }

  @Override
  public void onItemClicked(View view) {
    adapter.selectedItem.openHighlightEntries(view);
  }

  @Override
  public boolean onItemLongClicked(View view) {
    final HighlightCategoryClickListener hoverItem = adapter.hoverItem;
    final Pair tag = (Pair) view.getTag();
    // The dialog goes to the fragment held by the adapter's hoverItem, and the row's tag must be a
    // Pair or the cast fails.
    HighlightCategoriesFragment.showRemoveDialog(hoverItem.host, tag);
    return true;
  }
}
