/*
 * Handles a selection in the Bible version spinner. It turns the chosen label into a store key,
 * then updates the search screen's static version, Strongs flag and selected index, and clears the
 * owner's loading flag.
 */
package app.reader;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {

    public final ArrayList items;
    public final AdvancedSearchFragment owner;

    public ItemSelectListener(AdvancedSearchFragment owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        ArrayList list = this.items;
        // Clamps an out-of-range position to the last item, e.g. size 3 and position 5 give 2. An
        // empty list makes the index -1, and get throws.
        if (position >= list.size()) {
            position = list.size() - 1;
        }
        // Key examples: "KJV*" becomes "kjv" and "A / B" becomes "a_b". The US locale keeps the
        // lowercasing the same whatever the device language.
        String lowerCase =
                ((String) list.get(position)).toLowerCase(Locale.US).replace("*", "").replace(" / ", "_");
        AdvancedSearchFragment.bibleVersion = lowerCase;
        AdvancedSearchFragment owner = this.owner;
        BibleVersion bibleVersion = (BibleVersion) owner.bibleStore.get(lowerCase);
        // A key missing from the store throws here, after bibleVersion is already set but before
        // the flag and index are.
        Objects.requireNonNull(bibleVersion);
        AdvancedSearchFragment.hasStrongs = bibleVersion.isSelected();
        // The keyboard is shown only while the loading flag is still set. The flag is cleared
        // below, so a later selection does not reopen it.
        if (owner.isLoading) {
            owner.activity.showKeyboard();
        }
        AdvancedSearchFragment.selectedVersionIndex = position;
        owner.isLoading = false;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {}
}
