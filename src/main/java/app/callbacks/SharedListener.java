package app.callbacks;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import app.reader.AdvancedSearchFragment;
import app.reader.FilterItemAdapter;

/**
 * Row listener of the search filter dialog (mode 25): the picked filter is applied to the results
 * already found, without searching again.
 */
public final class SharedListener implements OnItemClickListener {
    public final AdvancedSearchFragment fragment;
    public final int mode;
    public final FilterItemAdapter adapter;

    public SharedListener(AdvancedSearchFragment fragment, int mode, FilterItemAdapter adapter) {
        this.fragment = fragment;
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(DialogPlus dialog, Object item, View view, int position) {
        AdvancedSearchFragment.selectedFilterIndex = position;
        this.adapter.selectedPosition = position;
        dialog.dismiss();
        this.fragment.resultsAdapter.swapCursor(this.fragment.buildResultsCursor());
        this.fragment.updateSearchSummary();
    }
}
