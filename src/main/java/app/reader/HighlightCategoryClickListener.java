/*
 * Handles taps on rows of the highlight categories screen, either opening a category's entries or
 * showing its overflow menu. Each row's tag is a Pair of the category id and a map of its string
 * fields, and both methods read it. The menu is stored on the host and handed to
 * HighlightCategoryMenuListener together with the name, color and id.
 */
package app.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Map;

import androidx.core.util.Pair;
import org.zendalin.blb.R;

public final class HighlightCategoryClickListener {
    public final HighlightCategoriesFragment host;

    public HighlightCategoryClickListener(HighlightCategoriesFragment host) {
        this.host = host;
    }

    public void openHighlightEntries(View view) {
        long longValue = (Long) ((Pair) view.getTag()).first;
        Bundle bundle = new Bundle();
        HighlightsFragment highlightsFragment = new HighlightsFragment();
        androidx.fragment.app.FragmentManager fragmentManager = this.host.activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The id travels as the HIGHLIGHTID argument. The transaction goes on the back stack under
        // the same name, so back returns to the category list.
        bundle.putLong("HIGHLIGHTID", longValue);
        highlightsFragment.setArguments(bundle);
        transaction.replace(R.id.blank_maincontent, highlightsFragment, "HIGHLIGHTS_VIEW");
        transaction.addToBackStack("HIGHLIGHTS_VIEW");
        transaction.commit();
    }

    /**
     * view anchors the menu, while view2 carries the tag.
     */
    public void showHighlightMenu(View view, View view2) {
        Pair filterItem = (Pair) view2.getTag();
        long longValue = (Long) filterItem.first;
        Map map = (Map) filterItem.second;
        int parseInt = Integer.parseInt((String) map.get("cCount"));
        String str = (String) map.get("h_name");
        String str2 = (String) map.get("h_red");
        String str3 = (String) map.get("h_green");
        String str4 = (String) map.get("h_blue");
        // The color is rebuilt as #AARRGGBB from the four hex fields in the map.
        String str5 = "#" + ((String) map.get("h_alpha")) + str2 + str3 + str4;
        int parseColor = Color.parseColor(str5);
        this.host.popupMenu = new PopupMenu(this.host.activity, (View) view);
        this.host.popupMenu.getMenuInflater().inflate(R.menu.highlight_cat_content_more, this.host.popupMenu.getMenu());
        // A category with no entries loses the delete-entries and move-entries items. A category
        // with an id below zero loses the rename and delete items for the category itself.
        if (parseInt == 0) {
            this.host.popupMenu.getMenu().removeItem(R.id.delete_hl_cat_items);
            this.host.popupMenu.getMenu().removeItem(R.id.move_hl_cat_items);
        }
        if (longValue < 0) {
            this.host.popupMenu.getMenu().removeItem(R.id.rename_hl_cat);
            this.host.popupMenu.getMenu().removeItem(R.id.delete_hl_cat);
        }
        this.host.popupMenu.setOnMenuItemClickListener(new HighlightCategoryMenuListener(this, str, parseColor, longValue, filterItem));
        this.host.popupMenu.show();
    }
}
