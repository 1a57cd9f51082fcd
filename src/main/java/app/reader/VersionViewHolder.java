/*
 * A row holder for the draggable Bible version list that finds the row's label and icon views
 * once. It handles clicks in one of two ways, chosen by the owning list's listener type. Type 15
 * makes the clicked version the primary Bible and pushes it to the open Bible view, either at once
 * or as a pending change. Any other type adds or removes the clicked version as the parallel Bible
 * and keeps the fragment's parallel checkbox in step.
 */
package app.reader;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.Map;

import androidx.core.util.Pair;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * Bible list View Holder
 */
public final class VersionViewHolder extends DragItemAdapter.ViewHolder {
    public String label;
    public final BibleListAdapter adapter;
    public final TextView shortNameView;
    public final TextView longNameView;
    public final TextView localOnlineView;
    public final TextView languageView;
    public final ImageView trashView;
    public final ImageView updateView;
    public final ImageView updateAnimatedView;
    public final ImageView downloadView;
    public final ImageView moreInfoView;

    public VersionViewHolder(BibleListAdapter adapter, final View view) {
        // The adapter's moveHandleId is passed as the id of the drag handle inside each row.
        super(view, adapter.moveHandleId, false);
        this.adapter = adapter;
        shortNameView = (TextView) view.findViewById(R.id.version_short);
        longNameView = (TextView) view.findViewById(R.id.version_long);
        localOnlineView = (TextView) view.findViewById(R.id.local_online);
        languageView = (TextView) view.findViewById(R.id.language);
        trashView = (ImageView) view.findViewById(R.id.trashcan);
        updateView = (ImageView) view.findViewById(R.id.update);
        updateAnimatedView = (ImageView) view.findViewById(R.id.update_animated);
        downloadView = (ImageView) view.findViewById(R.id.download);
        moreInfoView = (ImageView) view.findViewById(R.id.more_info);
    }

    @Override
    public final void onItemClicked(View view) {
        // With no item listener set, a click does nothing.
        if (adapter.itemListener != null) {
            // Type 15 means the owner is a ManageBiblesFragment, and every other type treats the
            // owner as a ManageBiblesFragment3.
            switch (adapter.itemListener.type) {
                // PRIMARY BIBLE CASE
                case 15: {
                    // The row tag must be a Pair whose second value is a map holding the version's
                    // short name under versionShort.
                    Pair pair = (Pair) view.getTag();
                    String bibleVersionClicked = ((Map<String, String>) pair.second).get("versionShort");

                    // update list highlighting
                    ManageBiblesFragment primaryBibleFragmentClass = (ManageBiblesFragment) adapter.itemListener.owner;
                    // Lower-cased so the highlight and the stored version match the lower-case
                    // keys used for preferences.
                    primaryBibleFragmentClass.adapter.selectedVersion = bibleVersionClicked.toLowerCase();
                    primaryBibleFragmentClass.adapter.showSelected = true;
                    // Resetting the list with the same versions redraws every row so the highlight
                    // moves to the clicked one.
                    primaryBibleFragmentClass.adapter.setItemList(primaryBibleFragmentClass.versions);

                    // get bible view and update to selected version
                    BibleView fragment = (BibleView) primaryBibleFragmentClass.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
                    // Without an open Bible view, only the list highlight changes.
                    if (fragment != null) {
                        String version = bibleVersionClicked.toLowerCase();
                        fragment.referenceChanged = true;
                        if (fragment.webView != null) {
                            // store the version in the current history entry
                            if (!fragment.history.isEmpty()) {
                                int index;
                                // The history index is clamped into range before it is written.
                                // With 3 entries, an index of 5 becomes 2 and an index of -1
                                // becomes 0.
                                if ((fragment.historyIndex = Math.max(fragment.historyIndex, 0)) >= fragment.history.size()) {
                                    index = fragment.history.size() - 1;
                                } else {
                                    index = fragment.historyIndex;
                                }
                                fragment.historyIndex = index;
                                ((ContentValues) fragment.history.subList(index, index + 1).get(0)).put("bibleVersion01", version);
                            }
                            // The version is saved to preferences before the reload so the
                            // reloaded view and the next launch both use it.
                            fragment.prefsStore.putString("BIBLE_VERSION_01", version);
                            fragment.reloadBible();
                            // The break skips the pending fields, which are set only when the web
                            // view does not exist yet.
                            break;
                        }
                        // view not created yet: apply the version later
                        fragment.pendingVersion1 = version;
                        // Stores the version and sets a pending-load flag instead of reloading,
                        // for a view whose web view does not exist yet.
                        fragment.pendingLoad = true;
                    }
                    break;
                }
                // PARALLEL BIBLE CASE (default without case specification)
                default: {
                    Pair pair = (Pair) view.getTag();
                    String bibleVersionClicked = ((Map<String, String>) pair.second).get("versionShort");

                    // add or delete parallel bible
                    ManageBiblesFragment3 parallelBibleFragmentClass = (ManageBiblesFragment3) adapter.itemListener.owner;
                    // The stored version is upper-cased and so is the clicked one below, so "kjv"
                    // and "KJV" count as equal.
                    String mainBibleVersion = (parallelBibleFragmentClass.settings
                            .prefs
                            .getString("BIBLE_VERSION_02", "kjv")).toUpperCase();
                    boolean isParallel = (parallelBibleFragmentClass.settings
                            .prefs
                            .getBoolean("BIBLE_PARALLEL", true));
                    androidx.fragment.app.FragmentManager fm = parallelBibleFragmentClass.activity.getSupportFragmentManager();
                    boolean selected = true;
                    // Example: with BIBLE_PARALLEL on and BIBLE_VERSION_02 "kjv", clicking KJV
                    // gives selected false, which removes it as the parallel Bible. Any other
                    // version gives true.
                    if (isParallel && mainBibleVersion.equals(bibleVersionClicked.toUpperCase())) {
                        selected = false;
                    }
                    // update list highlighting and icons
                    parallelBibleFragmentClass.adapter.selectedVersion = bibleVersionClicked.toLowerCase();
                    parallelBibleFragmentClass.adapter.showSelected = selected;
                    // Redraws the list so the clicked row is highlighted only when selected is
                    // true.
                    parallelBibleFragmentClass.adapter.setItemList(parallelBibleFragmentClass.bibleList);
                    // get bible view and update to selected version
                    BibleView fragment = (BibleView) fm.findFragmentByTag("BIBLE_VIEW");
                    if (fragment != null) {
                        // Passes the clicked name with its original case, together with the
                        // add-or-remove flag.
                        fragment.setParallelVersion(bibleVersionClicked, selected);
                    }
                    // update icon if necessary
                    if (parallelBibleFragmentClass.parallelCheckBox.isChecked() != selected) {
                        parallelBibleFragmentClass.parallelCheckBox.setChecked(selected);
                    }
                    break;
                }
            }
        }
    }
}
