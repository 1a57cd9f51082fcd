/*
 * Handles clicks for several row types in one class, with kind choosing how target and arg are
 * cast and used. Kind 0 opens a link for a HighlightState, kind 1 builds the more menu of a
 * favorites category row, and kind 2 hands off to the highlight menu. Any other kind builds the
 * more menu of a notebook row. The two menu branches read the row's item count from the anchor's
 * tag and trim menu items before showing the popup.
 */
package app.reader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Map;
import java.util.Objects;

import app.model.HighlightState;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;
import androidx.core.util.Pair;

public final class ScriptureClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;
  public final Object arg;

  public ScriptureClickListener(Object target, int kind, Object arg) {
    this.kind = kind;
    this.target = target;
    this.arg = arg;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0: {
        BibleView bibleView = (BibleView) target;
        HighlightState state = (HighlightState) arg;
        // The link is the app_notification_link string followed by the state's id. It is started
        // only if some activity resolves it, so a link nothing handles does nothing.
        Uri uri = Uri.parse(bibleView.appContext.getString(R.string.app_notification_link) + state.id);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        if (intent.resolveActivity(bibleView.appContext.getPackageManager()) != null) {
          bibleView.startActivity(intent);
        }
        break;
      }
      case 1: {
        CategoryViewHolder owner = (CategoryViewHolder) target;
        View anchor = (View) arg;
        EntryHolder actions = owner.adapter.actions;
        Pair tag = (Pair) anchor.getTag();
        // The anchor's tag must be a Pair whose second element is a Map holding cCount as a
        // String. A missing value throws from requireNonNull, and a non-number throws from
        // parseInt.
        String count = (String) ((Map) tag.second).get("cCount");
        Objects.requireNonNull(count);
        int itemCount = Integer.parseInt(count);
        // The new popup is stored in the fragment's popupMenu field before it is shown, so the
        // fragment holds the one currently on screen.
        FavoritesCategoriesFragment fragment = actions.entry;
        (fragment.popupMenu = new PopupMenu(fragment.context, v)).getMenuInflater()
            .inflate(R.menu.fav_cat_content_more, fragment.popupMenu.getMenu());
        // The only remaining category can't be deleted or used as a copy/move source
        if (fragment.categories.size() == 1) {
          fragment.popupMenu.getMenu().removeItem(R.id.delete_fav_cat);
          fragment.popupMenu.getMenu().removeItem(R.id.copy_fav_cat_items);
          fragment.popupMenu.getMenu().removeItem(R.id.move_fav_cat_items);
        }
        // An empty category has no items to copy, move or delete
        if (itemCount == 0) {
          fragment.popupMenu.getMenu().removeItem(R.id.copy_fav_cat_items);
          fragment.popupMenu.getMenu().removeItem(R.id.move_fav_cat_items);
          fragment.popupMenu.getMenu().removeItem(R.id.delete_fav_cat_items);
        }
        fragment.popupMenu.setOnMenuItemClickListener(new ActionMenuClickListener(actions, 1, tag));
        fragment.popupMenu.show();
        break;
      }
      case 2: {
        HighlightViewHolder tile = (HighlightViewHolder) target;
        View anchor = (View) arg;
        // Both the clicked view and the anchor are passed through to showHighlightMenu.
        tile.adapter.pendingItem.showHighlightMenu(v, anchor);
        break;
      }
      default: {
        NotebookViewHolder owner = (NotebookViewHolder) target;
        View anchor = (View) arg;
        SourceHolder actions = owner.adapter.errorView;
        Pair tag = (Pair) anchor.getTag();
        String count = (String) ((Map) tag.second).get("cCount");
        Objects.requireNonNull(count);
        int itemCount = Integer.parseInt(count);
        NotebookListFragment fragment = actions.fragment;
        (fragment.popupMenu = new PopupMenu(fragment.context, v)).getMenuInflater()
            .inflate(R.menu.notebooks_content_more, fragment.popupMenu.getMenu());
        // With one notebook and a cCount of "0", both checks run: delete, copy, move and
        // delete-items are removed. The second removal of copy and move finds nothing, and
        // removeItem then does nothing.
        if (fragment.notebooks.size() == 1) {
          fragment.popupMenu.getMenu().removeItem(R.id.delete_notebook);
          fragment.popupMenu.getMenu().removeItem(R.id.copy_notebook_items);
          fragment.popupMenu.getMenu().removeItem(R.id.move_notebook_items);
        }
        if (itemCount == 0) {
          fragment.popupMenu.getMenu().removeItem(R.id.copy_notebook_items);
          fragment.popupMenu.getMenu().removeItem(R.id.move_notebook_items);
          fragment.popupMenu.getMenu().removeItem(R.id.delete_notebook_items);
        }
        fragment.popupMenu.setOnMenuItemClickListener(new ActionMenuClickListener(actions, 3, tag));
        fragment.popupMenu.show();
        break;
      }
    }
  }
}
