/*
 * Holds one row of the drag-sortable notebook list, with title, count and options-icon views. A
 * tap reads the notebook id from the row tag and opens MyNotesFragment for that notebook and the
 * list's bibleId. A long press asks to remove the notebook unless it is the only one left.
 */
package app.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import org.zendalin.blb.R;

public final class NotebookViewHolder extends DragItemAdapter.ViewHolder {
    public final TextView titleView;
    public final TextView countView;
    public final NotebookListAdapter adapter;

    public NotebookViewHolder(NotebookListAdapter notebooklistadapter, View view) {
        // The adapter's dragHandleId marks the drag handle, and false turns off drag on long
        // press, which leaves long press free for removal.
        super(view, notebooklistadapter.dragHandleId, false);
        this.adapter = notebooklistadapter;
        this.titleView = (TextView) view.findViewById(R.id.notebookTitle);
        ImageView moreOptionsListener = (ImageView) view.findViewById(R.id.menuOptions);
        this.countView = (TextView) view.findViewById(R.id.cCount);
        moreOptionsListener.setOnClickListener(new ScriptureClickListener(this, 3, view));
    }

    @Override
    public final void onItemClicked(View view) {
        Bundle extras;
        SourceHolder sourceHolder = this.adapter.emptyView;
        // Throws NullPointerException if emptyView is null.
        sourceHolder.getClass();
        // The tag must be a Pair whose first value is the notebook id as a Long.
        long notebookId = (Long) ((androidx.core.util.Pair) view.getTag()).first;
        NotebookListFragment notebooklistfragment2 = sourceHolder.fragment;
        androidx.fragment.app.FragmentManager supportFragmentManager = notebooklistfragment2.activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction f2 = supportFragmentManager.beginTransaction();
        MyNotesFragment notesFragment2 = new MyNotesFragment();
        extras = new Bundle();
        extras.putLong("NOTEBOOK_ID", notebookId);
        extras.putInt("BIBLE_ID", notebooklistfragment2.bibleId);
        notesFragment2.setArguments(extras);
        // Putting the replace on the back stack under MY_NOTES_VIEW lets Back return to the
        // notebook list.
        f2.replace(R.id.blank_maincontent, notesFragment2, "MY_NOTES_VIEW");
        f2.addToBackStack("MY_NOTES_VIEW");
        f2.commit();
    }

    @Override
    public final boolean onItemLongClicked(View view) {
        NotebookListFragment notebooklistfragment = this.adapter.loadingView.fragment;
        // With exactly one notebook, removal is refused and a message is shown instead.
        if (notebooklistfragment.adapter.getItemCount() > 1) {
            NotebookListFragment.showRemoveDialog(notebooklistfragment, (androidx.core.util.Pair) view.getTag());
        } else {
            notebooklistfragment.activity.showMessage("The last notebook cannot be removed!");
        }
        // Returning true consumes the long click.
        return true;
    }
}
