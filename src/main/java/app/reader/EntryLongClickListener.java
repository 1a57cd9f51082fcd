/*
 * One long-click handler serves three list screens. kind picks the branch, and owner is cast to
 * that branch's fragment type, so a mismatched pair throws ClassCastException. Kind 0 marks a
 * backup entry with a flip animation and shows the selection buttons. Kind 1 asks before removing
 * a history row. Any other kind opens the highlight dialog for a menu entry. Every branch returns
 * true, so the long click is consumed.
 */
package app.reader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Long-click listener shared by several fragments; the kind selects which fragment it serves.
 */
public final class EntryLongClickListener implements AdapterView.OnItemLongClickListener {

  public final int kind;  // 0 = BackupFragment, 1 = HistoryFragment, other = VerseTapMenuFragment
  public final androidx.fragment.app.Fragment owner;

  public EntryLongClickListener(int kind, androidx.fragment.app.Fragment owner) {
    this.kind  = kind;
    this.owner = owner;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    switch (kind) {
      case 0: {
        // BackupFragment: select a backup entry
        BackupFragment fragment = (BackupFragment) owner;
        {
          BackupInfo backup = (BackupInfo) fragment.backups.get(position);
          // An entry whose autoBackup is already true is left alone, so selectedIndex rises at
          // most once per entry.
          if (!backup.autoBackup) {
            // The check view starts edge-on at -90 degrees and turns to face front over 125 ms.
            view.findViewById(org.zendalin.blb.R.id.ls_check).setRotationY(-90);
            view.findViewById(org.zendalin.blb.R.id.ls_check).animate().rotationY(0).setDuration(125).start();
            backup.autoBackup = true;
            ++fragment.selectedIndex;

            // Swap the idle actions for the selection actions
            fragment.binding.fourthButton.setVisibility(View.GONE);
            fragment.binding.iconImage.setVisibility(View.GONE);
            fragment.binding.secondButton.setVisibility(View.VISIBLE);
            fragment.binding.thirdButton.setVisibility(View.VISIBLE);

            // Enabling the callback lets it receive back presses while the selection buttons are
            // shown.
            fragment.backCallback.setEnabled(true);
          }
        }
        return true;
      }
      case 1: {
        // HistoryFragment: confirm and delete a history entry
        HistoryFragment fragment = (HistoryFragment) owner;
        {
          SearchResultRow row = (SearchResultRow) view.getTag();
          HistoryManager historyManager = HistoryManager.getInstance(fragment.context);
          int rowId = row.rowId;
          // The row matching the latest history entry's _id cannot be removed; only a message is
          // shown. lastHistoryEntry must be set and must hold an "_id" value.
          if (HistoryManager.lastHistoryEntry.getAsInteger("_id").intValue() == rowId) {
            fragment.activity.showMessage(org.zendalin.blb.R.string.history_cannot_clear);
          } else {
            String message = fragment.activity.getString(org.zendalin.blb.R.string.alert_remove_history);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(message);
            builder.setTitle(org.zendalin.blb.R.string.title_remove_history);
            builder.setPositiveButton(org.zendalin.blb.R.string.remove,
              new DialogClickListener2(fragment, historyManager, row));
            builder.setNegativeButton(org.zendalin.blb.R.string.cancel, new DialogClickListener(0));
            // The dialog is kept on the fragment so the fragment can reach it after this call
            // returns.
            fragment.dialog = builder.create();
            fragment.dialog.show();
          }
        }
        return true;
      }
      default: {
        // VerseTapMenuFragment: open highlight dialog for a highlight entry
        VerseTapMenuFragment fragment = (VerseTapMenuFragment) owner;
        {
          ArrayList menuItems = fragment.menuItems;
          // Section headers, whose isActive is false, are skipped before the cast, and entries
          // with order 0 or less do nothing.
          if (((ConditionCheck) menuItems.get(position)).isActive()) {
            MenuItemEntry menuItem = (MenuItemEntry) menuItems.get(position);
            if (menuItem.order > 0) {
              TextView itemView = view.findViewById(org.zendalin.blb.R.id.list_item_entry_title);
              // The row's visible title text is passed along with the entry's flags and order.
              fragment.showHighlightDialog(itemView.getText(), menuItem.flags, menuItem.order);
            }
          }
        }
        return true;
      }
    }
  }
}
