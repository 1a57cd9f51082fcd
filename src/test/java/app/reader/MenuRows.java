package app.reader;

import android.os.Looper;
import android.widget.ListView;

import static org.robolectric.Shadows.shadowOf;

import org.zendalin.blb.BibleReaderActivity;

/** Opens the navigation menu as a user does and taps the row with the given title. */
final class MenuRows {
    static void tap(BibleReaderActivity reader, int titleRes) {
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        reader.onMenuClick(null);
        ListView rows = menu.getListView();
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == titleRes) {
                rows.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
