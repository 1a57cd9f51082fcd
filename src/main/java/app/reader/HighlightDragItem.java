/*
 * Fills in the floating copy of a row while that row is dragged in a reorderable list, for either
 * a highlight category or a notebook. Both kinds read the row's data map from the second element
 * of the Pair stored as the clicked view's tag. A notebook copy gets its title and its count in
 * parentheses. A category copy gets its name and count, a coloured icon and a fading background
 * built from the category's ARGB hex parts. The owner and context fields change meaning with the
 * kind: they keep the constructor's values for categories and hold the drag view's two labels for
 * notebooks.
 */
package app.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.internal.measurement.c4_2;
import com.woxthebox.draglistview.DragItem;

import java.util.Map;

import androidx.core.util.Pair;
import org.zendalin.blb.R;

/** Drag-listable highlight category or notebook custom item.
 *
 */
@SuppressWarnings("unchecked")
public final class HighlightDragItem extends DragItem {

    /** My Highlights list owner; the count label for notebook items.
     *
     */
    public Object owner;

    /** Visual context; the title label for notebook items.
     *
     */
    public Object context;

    /** Item kind: 0 highlight category, anything else notebook.
     *
     */
    public final int mode;

    /** Category edit list drag item.
     *
     * @param owner My Highlights list owner
     * @param context Visual context
     */
    public HighlightDragItem(final HighlightCategoriesFragment owner, final Context context) {
        super(context, R.layout.my_highlights_category_item_entry_drag);
		this.mode = 0;
		this.owner = owner;
        this.context = context;
    }

    /** Notebook list drag item.
     *
     * @param context Visual context
     * @param layoutId UI layout ID
     */
    public HighlightDragItem(final Context context, final int layoutId) {
        super(context, layoutId);
		this.mode = 1;
    }

    @Override
    public final void onBindDragView(final View clickedView, final View dragView) {
		switch (this.mode) {
			default:
			case 1: {
				// Notebook binding overwrites owner and context with the drag view's labels on
				// every bind. The map must hold notebook_name and cCount; a missing count shows as
				// "(null)".
				final Map<String, String> clickedNotebook = (Map<String, String>) ((Pair) clickedView.getTag()).second;

				this.context = (TextView) dragView.findViewById(R.id.notebookTitle);
				this.owner = (TextView) dragView.findViewById(R.id.cCount);
				((TextView) this.context).setText(clickedNotebook.get("notebook_name"));
				((TextView) this.owner).setText(String.format("(%s)", clickedNotebook.get("cCount")));
				break;
			}
			case 0: {
				final Map<String, String> clickedHighlightCategory = (Map<String, String>) ((Pair) clickedView.getTag()).second;

				// Access cached UI object definitions and write UI values
				final CardView categoryCard = (CardView) dragView;
				int missingViewId;
				// Each required child is checked in turn, and missingViewId records the ID being
				// checked. The exception after the block therefore names the first one that came
				// back null. Three of the checked views are not used later, but their absence
				// still fails the bind.
				lookup: {
					missingViewId = R.id.cCount;
					final TextView highlightItemCount = (TextView) c4_2.w(categoryCard, R.id.cCount);
					if (highlightItemCount == null) {
						break lookup;
					}
					missingViewId = R.id.highlightTitle;
					final TextView highlightName = (TextView) c4_2.w(categoryCard, R.id.highlightTitle);
					if (highlightName == null) {
						break lookup;
					}
					missingViewId = R.id.left_side;
					if ((LinearLayout) c4_2.w(categoryCard, R.id.left_side) == null) {
						break lookup;
					}
					missingViewId = R.id.leftside;
					if ((LinearLayout) c4_2.w(categoryCard, R.id.leftside) == null) {
						break lookup;
					}
					missingViewId = R.id.list_item_entry_drawable;
					final ImageView highlightEntryIcon = (ImageView) c4_2.w(categoryCard, R.id.list_item_entry_drawable);
					if (highlightEntryIcon == null) {
						break lookup;
					}
					missingViewId = R.id.menuOptions;
					if ((ImageView) c4_2.w(categoryCard, R.id.menuOptions) == null) {
						break lookup;
					}
					missingViewId = R.id.right_side;
					final RelativeLayout highlightArrangement = (RelativeLayout) c4_2.w(categoryCard, R.id.right_side);
					if (highlightArrangement == null) {
						break lookup;
					}

					final String highlightRed = clickedHighlightCategory.get("h_red");
					final String highlightGreen = clickedHighlightCategory.get("h_green");
					final String highlightBlue = clickedHighlightCategory.get("h_blue");

					// The four parts are joined as #AARRGGBB, so alpha FF, red FF, green 00 and
					// blue 00 give "#FFFF0000", opaque red. A missing or malformed part makes
					// parseColor throw IllegalArgumentException.
					final int hashWrapped = Color.parseColor(
							'#' +
									clickedHighlightCategory.get("h_alpha") +
									highlightRed +
									highlightGreen +
									highlightBlue
					);

					highlightName.setText(clickedHighlightCategory.get("h_name"));
					// The count is formatted through the owning fragment's paren_pair string
					// resource.
					final String highlightDisplayHighlightCount = ((HighlightCategoriesFragment) this.owner).getString(R.string.paren_pair, clickedHighlightCategory.get("cCount"));
					highlightItemCount.setText(highlightDisplayHighlightCount);

					final Context dragContext = (Context) this.context;
					final GradientDrawable iconFg = (GradientDrawable) dragContext.getDrawable(R.drawable.highlights_fg);
					// mutate gives this icon its own drawable state, so setting the colour does
					// not recolour other uses of the highlights_fg resource.
					iconFg.mutate();
					iconFg.setColor(
							hashWrapped
					);

					// One dip is converted to pixels and truncated before the multiplication. At
					// density 2.0 the inset is 8 px, but at 1.5 it is 4 px, not 6.
					final int fgInset = 4 * (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							1,
							dragContext
									.getResources()
									.getDisplayMetrics()
					);

					// The coloured shape is inset on the left, top and bottom only, leaving its
					// right edge flush.
					final InsetDrawable fgInsetDraw = new InsetDrawable(
							iconFg,
							fgInset,
							fgInset,
							0,
							fgInset
					);

					final Drawable iconBg = dragContext.getDrawable(R.drawable.highlights_bg);
					// The background comes first in the layer order, so the coloured foreground
					// draws on top of it.
					final Drawable[] iconLayers = new Drawable[]{
							iconBg,
							fgInsetDraw,
					};

					final LayerDrawable finalIcon = new LayerDrawable(iconLayers);
					highlightEntryIcon.setImageDrawable(finalIcon);

					// The right side fades left to right from the category colour to 0, which is
					// fully transparent black.
					final int[] gradRule = new int[]{hashWrapped, 0};
					final GradientDrawable gradientDrawable = new GradientDrawable(
							GradientDrawable.Orientation.LEFT_RIGHT,
							gradRule
					);
					highlightArrangement.setBackground(gradientDrawable);
					// Returning here skips the throw, which runs only after a break out of the
					// lookup block.
					return;
				}
				throw new NullPointerException("Missing required view with ID: ".concat(dragView.getResources().getResourceName(missingViewId)));
			}
		}
	}
}
