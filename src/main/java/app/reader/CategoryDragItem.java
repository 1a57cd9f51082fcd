/*
 * Builds the floating view shown while a favorites category row is dragged, copying the category
 * name and count from the row being dragged.
 */
package app.reader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItem;

import java.util.Map;

import org.zendalin.blb.R;

public final class CategoryDragItem extends DragItem {

    public TextView titleView, countView;
    public final FavoritesCategoriesFragment owner;

    public CategoryDragItem(FavoritesCategoriesFragment fragment, Context context) {
        super(context, R.layout.my_favorites_category_item_entry_drag);
        this.owner = fragment;
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        // The clicked row's tag must be a Pair whose second element is a Map with categoryName and
        // cCount keys; any other tag throws ClassCastException.
        Map pos = (Map) ((androidx.core.util.Pair) clickedView.getTag()).second;
        titleView = (TextView) dragView.findViewById(R.id.categoryTitle);
        countView = (TextView) dragView.findViewById(R.id.cCount);
        titleView.setText((CharSequence) pos.get("categoryName"));
        countView.setText(this.owner.activity.getString(R.string.paren_pair, pos.get("cCount")));
    }
}
