/*
 * Renders ConditionCheck items as menu rows. Inactive items are cast to AlwaysFalseCheck section
 * headers, and active items are cast to MenuItemEntry rows inflated from their own layoutRes. A
 * new view is inflated on each call, so convertView is never reused. For a null item, convertView
 * is returned as passed, which may itself be null.
 */
package app.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for menu rows: section headers and entries with an optional icon, bottom border
 * and color block.
 */
public final class MenuAdapter extends ArrayAdapter<ConditionCheck> {

  public final Context context;
  public final ArrayList<ConditionCheck> items;
  public final LayoutInflater inflater;
  /** One density-independent pixel in screen pixels, used for the bottom border of a row. */
  public final int dpPx;

  public MenuAdapter(Context context, ArrayList<ConditionCheck> objects) {
    super(context, 0, objects);

    this.context = context;
    items = objects;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The value is truncated, so density 2.625 gives a 2-pixel border.
    dpPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (items.get(position) != null)
    {
      ConditionCheck item = items.get(position);
      if (!item.isActive()) {
        AlwaysFalseCheck m = (AlwaysFalseCheck) item;
        convertView = inflater.inflate(org.zendalin.blb.R.layout.menu_item_section, parent, false);
        convertView.setOnClickListener(null);
        convertView.setOnLongClickListener(null);
        convertView.setLongClickable(false);
        TextView txt = convertView.findViewById(org.zendalin.blb.R.id.list_item_section_text);
        txt.setText(m.text);
        // Only a header at position 0 is centered at 18sp with its compound drawables cleared.
        if (position == 0) {
          txt.setCompoundDrawables(null, null, null,
                  null);
          txt.setGravity(Gravity.CENTER);
          txt.setTextSize(18);
        }
      } else {
        MenuItemEntry h = (MenuItemEntry) items.get(position);
        int color = h.flags;
        // With a null parent, layout params on the entry layout's root are ignored.
        convertView = inflater.inflate(h.layoutRes, null);
        ImageView l = convertView.findViewById(org.zendalin.blb.R.id.list_item_entry_drawable);
        TextView t = convertView.findViewById(org.zendalin.blb.R.id.list_item_entry_title);

        // iconRes takes priority over drawable. Resource icons are tinted white, while a drawable
        // gets a fully transparent SRC_ATOP filter, which leaves it as drawn.
        if (l != null && h.iconRes > 0) {
          l.setImageResource(h.iconRes);
          l.setColorFilter(0xffffffff);
        }
        else if (l != null && h.drawable != null)
        {
          Drawable drawable = h.drawable;
          l.setImageDrawable(drawable);
          l.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        }

        if (t != null && h.titleRes > 0)
          t.setText(h.titleRes);

        // When both are set, label overrides the text from titleRes.
        if (t != null && h.label != null) t.setText(h.label);

        // Checkable entries get a 1dp bottom border in entry_header_gray as the row background,
        // and the left_side view loses its own background.
        if (h.checkable) {

          // The items in the list are given a bottom border
          final Drawable border = new BottomBorderDrawable();
          int borderColor = context.getColor(org.zendalin.blb.R.color.entry_header_gray);

          final BottomBorderDrawable borderDraw = (BottomBorderDrawable) border;
          borderDraw.borderHeight = dpPx;
          borderDraw.borderColor = borderColor;

          View leftSide = convertView.findViewById(org.zendalin.blb.R.id.left_side);
          convertView.setBackground(border);
          if (leftSide != null) leftSide.setBackground(null);
        }

        // Set the color and appearance of the color block on the right side of the
        // row.
        View rightSide = convertView.findViewById(org.zendalin.blb.R.id.right_side);

        // An entry with order above 0 has a color block, and flags holds its color. Text turns
        // white when the color's luminance is below 0.5 and black otherwise, so a navy 0xFF000080
        // gives white text. The block fades from that color to transparent, left to right.
        if (t != null && rightSide != null && h.order > 0)
        {
          if (androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5)
          {
            t.setTextColor(0xFFFFFFFF);
          } else {
            t.setTextColor(0xFF000000);
          }

          GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                  new int[]{color, Color.TRANSPARENT});
          rightSide.setBackground(gradientDrawable);
        }
      }
    }

    return convertView;
  }

}
