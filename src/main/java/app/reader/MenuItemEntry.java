package app.reader;

import android.graphics.drawable.LayerDrawable;

import org.zendalin.blb.R;

/**
 * Immutable description of a single menu row, built either from resources or from a layer
 * drawable with a label.
 */
public final class MenuItemEntry implements ConditionCheck {
  public final int titleRes;
  public final String label;
  public final int iconRes;
  public final LayerDrawable drawable;
  public final int layoutRes;
  public final boolean checkable;
  public final int order;
  public final int flags;

  /** Resource-based row using the default layout. */
  public MenuItemEntry(int titleRes, int iconRes, boolean checkable, int order) {
    this.titleRes = titleRes;
    this.label = null;
    this.iconRes = iconRes;
    this.drawable = null;
    this.layoutRes = R.layout.menu_item_entry;
    this.checkable = checkable;
    this.order = order;
    this.flags = 0;
  }

  /** Resource-based row with an explicit layout. */
  public MenuItemEntry(int titleRes, int iconRes, int layoutRes, boolean checkable) {
    this.titleRes = titleRes;
    this.label = null;
    this.iconRes = iconRes;
    this.drawable = null;
    this.layoutRes = layoutRes;
    this.checkable = checkable;
    // Rows with an explicit layout always get order -999.
    this.order = -999;
    this.flags = 0;
  }

  /** Row shown with a layer drawable and a label. */
  public MenuItemEntry(String label, LayerDrawable drawable, int order, int flags) {
    // Label rows have no title or icon resource, so both are 0. Resource rows have label and
    // drawable null.
    this.titleRes = 0;
    this.label = label;
    this.iconRes = 0;
    this.drawable = drawable;
    this.layoutRes = R.layout.menu_item_entry;
    // Label rows are always checkable and keep the caller's flags. Resource rows always have flags
    // 0.
    this.checkable = true;
    this.order = order;
    this.flags = flags;
  }

  @Override
  public final boolean isActive() {
    return true;
  }
}
