/*
 * Adapts highlight categories for a draggable list. Each item is a Pair whose first element is a
 * Long id and whose second is a map of strings: the colour is assembled from its hex channel
 * parts, and each row gets a title in a contrasting text colour, a count in parentheses, a layered
 * colour swatch and a colour-to-transparent gradient.
 */
package app.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.zendalin.blb.R;

public final class HighlightListAdapter extends DragItemAdapter {
    public final Context context;
    public final int itemLayoutRes= R.layout.my_highlights_category_item_entry;
    public final int leftSideId= R.id.leftside;
    public HighlightCategoryClickListener selectedItem;
    public HighlightCategoryClickListener hoverItem;
    public HighlightCategoryClickListener pendingItem;

    public HighlightListAdapter(Context context, ArrayList highlightItems) {
        this.context = context;
        setItemList(highlightItems);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Stable ids come from the Pair's first element, which must be a Long or the cast fails.
        return (Long) ((androidx.core.util.Pair) mItemList.get(position)).first;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);

        return new HighlightViewHolder(this, view);
    }

    public void bindHighlight(HighlightViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        androidx.core.util.Pair filterItem = (androidx.core.util.Pair) mItemList.get(position);
        Map<String, CharSequence> postHighlight = (Map<String, CharSequence>) filterItem.second;
        // The four parts must join into eight hex digits, which parseColor reads as ARGB;
        // "ff","ff","00","00" gives #ffff0000, opaque red.
        int color = Color.parseColor("#" + postHighlight.get("h_alpha")+postHighlight.get("h_red")+postHighlight.get("h_green")+postHighlight.get("h_blue"));

        holder.title.setText((CharSequence) postHighlight.get("h_name"));

        // Opaque red has a luminance of about 0.21, below 0.5, so its title is drawn in white.
        if (androidx.core.graphics.ColorUtils.calculateLuminance(color) < .5)
            holder.title.setTextColor(Color.WHITE);
        else
            holder.title.setTextColor(Color.BLACK);

        holder.count.setText(context.getString(R.string.paren_pair, postHighlight.get("cCount")));

        ImageView iv=holder.icon;
        // mutate() gives this drawable its own state, so setting its colour does not recolour
        // other drawables loaded from the same resource.
        GradientDrawable gd =(GradientDrawable) context.getDrawable(R.drawable.highlights_fg);
        Drawable[] d;
        gd.mutate();
        gd.setColor(color);

        // The 1dp size is truncated to whole pixels before multiplying: density 1.5 gives 1 times
        // 4 = 4px, density 2 gives 8px.
        int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,context.getResources().getDisplayMetrics())*4;

        d = new Drawable[]{context.getDrawable(R.drawable.highlights_bg),new InsetDrawable(gd,inset,inset,0,inset)};
        iv.setImageDrawable(new LayerDrawable(d));

        holder.rightSide.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {color,0}));

        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        bindHighlight((HighlightViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHighlight((HighlightViewHolder) holder, position);
    }
}
