package app.listeners;

import androidx.appcompat.widget.SearchView;

import app.reader.CommentaryFragment;

/**
 * Query listener of the author list's search box (mode 13, owner CommentaryFragment).
 */
public final class SearchViewListener implements SearchView.OnQueryTextListener {
    public final int mode;
    public final CommentaryFragment owner;

    public SearchViewListener(int mode, CommentaryFragment owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Kept so the next load of the list is filtered the same way.
        CommentaryFragment.pendingQuery = newText;
        if (this.owner.adapter != null) {
            this.owner.adapter.getFilter().filter(newText);
        }
        return true;
    }
}
