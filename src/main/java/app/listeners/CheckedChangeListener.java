/*
 * Handles three switches, chosen by mode. Modes 1 and 2 store the fill-in-scripture choice and
 * push it into the list adapter of their fragment. Any other mode stores the parallel choice,
 * relabels the checkbox, redraws the Bible list and updates a BibleView that is showing.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.prefs.PreferenceStore;
import app.reader.FavoritesFragment;
import app.reader.HighlightsFragment;
import app.reader.ManageBiblesFragment3;
import app.reader.ScriptureListAdapter;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * mode 1 and 2 are the "fill in scripture" switches of FavoritesFragment and HighlightsFragment,
 * 3 the parallel checkbox of ManageBiblesFragment3.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;

    public CheckedChangeListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Modes 1 and 2 share one block. Every other value is cast to ManageBiblesFragment3.
        switch (this.mode) {
            case 1:
            case 2: {
                ScriptureListAdapter adapter;
                if (this.mode == 1) {
                    FavoritesFragment fragment = (FavoritesFragment) this.owner;
                    // Both modes write the same SCRIPTURE_FILLIN key, so both screens read one
                    // shared value.
                    new PreferenceStore(fragment.appContext).putBoolean("SCRIPTURE_FILLIN", isChecked);
                    adapter = fragment.adapter;
                } else {
                    HighlightsFragment fragment = (HighlightsFragment) this.owner;
                    new PreferenceStore(fragment.appContext).putBoolean("SCRIPTURE_FILLIN", isChecked);
                    adapter = fragment.adapter;
                }
                // The adapter is null until the first rows arrive; it then reads the stored value.
                if (adapter != null) {
                    adapter.fillInScripture = isChecked;
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                ManageBiblesFragment3 fragment = (ManageBiblesFragment3) this.owner;
                // The choice is stored before the BibleView is updated, so a BibleView created
                // later reads the same value.
                fragment.settings.putBoolean("BIBLE_PARALLEL", isChecked);
                fragment.parallelCheckBox.setText(isChecked ? R.string.mb_parallel_on : R.string.mb_parallel_off);
                fragment.adapter.showSelected = isChecked;
                fragment.adapter.notifyDataSetChanged();
                // The BibleView is looked up by its tag. When it is not present, only the stored
                // setting changes.
                BibleView bibleView = (BibleView) fragment.activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
                if (bibleView != null) {
                    // The second version is read from BIBLE_VERSION_02, with nkjv when it is
                    // unset. The flag turns the parallel column on or off.
                    bibleView.setParallelVersion(fragment.settings.prefs.getString("BIBLE_VERSION_02", "nkjv"), isChecked);
                }
                return;
            }
        }
    }
}
