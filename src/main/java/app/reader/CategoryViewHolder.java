/*
 * Binds one notebook category row in a drag-reorderable list: a tap opens that category's notes in
 * a FavoritesFragment, a long press asks to remove it, and the menu button gets its own click
 * listener. Both item handlers read the row's tag, which must be a Pair whose first value is the
 * category id as a Long.
 */
package app.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.woxthebox.draglistview.DragItemAdapter;

import org.zendalin.blb.R;

import androidx.core.util.Pair;

public final class CategoryViewHolder extends DragItemAdapter.ViewHolder {
    public final NotebookCategoryAdapter adapter;
    public final TextView titleView;
    public final TextView notesView;

    public CategoryViewHolder(NotebookCategoryAdapter adapter, View itemView) {
        // With dragOnLongPress false, dragging starts only from the handle view id the adapter
        // supplies, leaving long presses to onItemLongClicked.
        super(itemView, adapter.labelId, false);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.categoryTitle);
        View optionsButton = itemView.findViewById(R.id.menuOptions);
        notesView = itemView.findViewById(R.id.cCount);
        optionsButton.setOnClickListener(new ScriptureClickListener(this, 1, itemView));
    }

    @Override
    public void onItemClicked(View view) {
        EntryHolder handler = this.adapter.clickHandler;
        long categoryId = (Long) ((Pair) view.getTag()).first;
        FragmentManager fm = handler.entry.activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        FavoritesFragment notesFrag = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putLong("CATEGORY_ID", categoryId);
        notesFrag.setArguments(args);
        ft.replace(R.id.blank_maincontent, notesFrag, "FAVORITES_VIEW");
        // Added to the back stack so Back returns to the category list.
        ft.addToBackStack("FAVORITES_VIEW");
        ft.commit();
    }

    @Override
    public boolean onItemLongClicked(View view) {
        EntryHolder handler = this.adapter.longClickHandler;
        Pair item = (Pair) view.getTag();
        FavoritesCategoriesFragment.showRemoveDialog(handler.entry, item);

        return true;
    }
}
