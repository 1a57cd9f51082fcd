package app.reader;

import android.widget.ExpandableListView;

/**
 * Keeps one group of the list open: expanding a group collapses the others.
 */
public final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ExpandableListView listView;

    public GroupExpandListener(ExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        int count = this.listView.getExpandableListAdapter().getGroupCount();
        for (int group = 0; group < count; group++) {
            if (group != groupPosition) {
                this.listView.collapseGroup(group);
            }
        }
    }
}
