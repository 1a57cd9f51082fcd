/*
 * Builds the sliding navigation menu and swaps the main content to the screen a tapped row names.
 * onCreate fills menuItems in display order and gives the same list to a MenuAdapter, so a click
 * position indexes straight into it. A click is handled only while itemClickable is true and that
 * row's isActive() returns true. The matching branch stages a fragment and tag in contentFragment,
 * contentTag and pendingReplace. The end of onListItemClick then uses them to pop the back stack,
 * commit the replacement and close the menu.
 */
package app.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public class NavMenuFragment extends ListFragment {
    /**
     * Set by a click branch only when its target fragment is absent from the fragment manager. It
     * is read and reset to false within the same click, so it does not carry over to the next one.
     */
    public boolean pendingReplace = false;
    /**
     * Fragment tag and back stack name for the most recently staged screen.
     */
    public String  contentTag;
    /**
     * Fragment staged by the last matching click branch, committed in place of blank_maincontent.
     */
    public Fragment contentFragment;
    /**
     * Gate for onListItemClick. Rows are ignored while it is false, and each handled click sets it
     * back to false, so repeated taps do nothing until it is raised again.
     */
    public boolean itemClickable = false;
    public BibleReaderActivity activity;
    /**
     * Row models in display order. A list index equals the ListView position passed to
     * onListItemClick, so inserting or reordering entries changes which row each position refers
     * to.
     */
    public final ArrayList<ConditionCheck> menuItems;
    public final app.listeners.PageChangeListener openedListener;


    public NavMenuFragment() {
        super();

        this.menuItems      = new ArrayList<>();
        // Registered on the activity's sliding menu in onActivityCreated.
        this.openedListener = new app.listeners.PageChangeListener(16, this);
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the later callbacks; the cast throws if the host is any other activity type.
        this.activity = (BibleReaderActivity) this.getActivity();


        final Context c                = this.activity.getApplicationContext();
        final ArrayList<ConditionCheck> menu = this.menuItems;

        // Heading rows take already resolved strings. The entries below take string resource ids,
        // which onListItemClick compares against titleRes to pick a screen.
        menu.add(new AlwaysFalseCheck(c.getString(R.string.blb_title)));

        menu.add(new AlwaysFalseCheck(c.getString(R.string.my_collections)));
        menu.add(new MenuItemEntry(R.string.my_notes, R.drawable.ic_mynotes_2_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.my_favorites, R.drawable.ic_favorites_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.my_highlights, R.drawable.ic_highlight_3_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.my_bibles, R.drawable.ic_bibles_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.my_history, R.drawable.ic_history_300, R.layout.menu_item_entry, false));

        // "section" label
        menu.add(new AlwaysFalseCheck(c.getString(R.string.features)));
        menu.add(new MenuItemEntry(R.string.adv_search, R.drawable.ic_adv_search_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.text_comms, R.drawable.ic_text_comms, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.audio_comms, R.drawable.ic_audio_comms, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.daily_reading, R.drawable.ic_daily_reading_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.help, R.drawable.ic_help_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.about, R.drawable.ic_action_about_2_300, R.layout.menu_item_entry, false));

        // "section" label
        menu.add(new AlwaysFalseCheck(c.getString(R.string.settings)));
        menu.add(new MenuItemEntry(R.string.settingsSettings, R.drawable.settings_300, R.layout.menu_item_entry, true));
        menu.add(new MenuItemEntry(R.string.backups, R.drawable.ic_restore_300, R.layout.menu_item_entry, false));

        // The adapter gets this same list instance, so displayed rows and click positions stay
        // aligned.
        this.setListAdapter(new MenuAdapter(this.activity, this.menuItems));
    }


    @Override
    public final void onPause() {
        final SlidingMenu menu = (SlidingMenu) this.activity.slidingMenu;

        // Closes an open sliding menu before pausing. The isMenuShowing check matters because
        // toggleMenu on a closed menu would open it.
        if(menu.isMenuShowing()) {
            this.activity.toggleMenu();
        }

        super.onPause();
    }


    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Only this tag string is written into the saved state bundle.
        outState.putString("TAG", "MENU_NAV");
    }


    /**
     * Hooks the opened listener onto the sliding menu, then adjusts the list. getListView works
     * here because onActivityCreated runs after the list view exists.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        ((SlidingMenu) this.activity.slidingMenu).setOnOpenedListener(this.openedListener);

        super.onActivityCreated(savedInstanceState);

        final ListView list = this.getListView();
        list.setVerticalScrollBarEnabled(false);
        list.setHorizontalScrollBarEnabled(false);
        // A zero divider height removes the separator lines between rows.
        list.setDividerHeight(0);
    }


    @Override
    public final void onListItemClick(final ListView l, final android.view.View v, final int position, final long id) {
        // Clicks while the gate is down are dropped entirely, including the itemClickable reset at
        // the end.
        if(this.itemClickable) {
            // Only rows whose isActive() is true reach the MenuItemEntry cast, so any such row
            // must be a MenuItemEntry.
            if(this.menuItems.get(position)
                         .isActive()) {
                final MenuItemEntry item  = (MenuItemEntry) this.menuItems.get(position);
                final FragmentManager fm = this.activity.getSupportFragmentManager();

                // Each branch matches the row by title resource and stages a fragment only when
                // none with that tag exists. For example, tapping My notes while MY_NOTEBOOKS_VIEW
                // is present leaves pendingReplace false, so the menu is only toggled and the
                // screen is not rebuilt.
                if(item.titleRes == R.string.my_account) {
                    if(fm.findFragmentByTag("MyAccount") == null) {
                        this.contentFragment = new AccountFragment();
                        this.contentTag = "MyAccount";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.my_notes) {
                    if(fm.findFragmentByTag("MY_NOTEBOOKS_VIEW") == null) {
                        this.contentFragment = new NotebookListFragment();
                        this.contentTag = "MY_NOTEBOOKS_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.my_favorites) {
                    if(fm.findFragmentByTag("FAVORITES_CATEGORY_VIEW") == null) {
                        this.contentFragment = new FavoritesCategoriesFragment();
                        this.contentTag = "FAVORITES_CATEGORY_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.my_highlights) {
                    if(fm.findFragmentByTag("HIGHLIGHTS_CATEGORY_VIEW") == null) {
                        this.contentFragment = new HighlightCategoriesFragment();
                        this.contentTag = "HIGHLIGHTS_CATEGORY_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.my_bibles) {
                    if(fm.findFragmentByTag("MANAGE_BIBLES") == null) {
                        this.contentFragment = new ManageBiblesFragment2();
                        this.contentTag = "MANAGE_BIBLES";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.my_history) {
                    if(fm.findFragmentByTag("HISTORY_VIEW") == null) {
                        this.contentFragment = new HistoryFragment();
                        this.contentTag = "HISTORY_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.text_comms) {
                    if(fm.findFragmentByTag("TEXT_COMM_VIEW") == null) {
                        // Text and audio commentary share CommentaryFragment. The VIEW_TYPE
                        // argument and the distinct tags tell them apart, so either can replace
                        // the other.
                        final Bundle b = new Bundle();
                        b.putString("VIEW_TYPE", "TEXT_COMM_VIEW");

                        this.contentFragment = new CommentaryFragment();
                        this.contentTag = "TEXT_COMM_VIEW";
                        this.contentFragment.setArguments(b);
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.audio_comms) {
                    if(fm.findFragmentByTag("AUDIO_COMM_VIEW") == null) {
                        final Bundle b = new Bundle();
                        b.putString("VIEW_TYPE", "AUDIO_COMM_VIEW");

                        this.contentFragment = new CommentaryFragment();
                        this.contentTag = "AUDIO_COMM_VIEW";
                        this.contentFragment.setArguments(b);
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.adv_search) {
                    if(fm.findFragmentByTag("ADVANCED_SEARCH_VIEW") == null) {
                        this.contentFragment = new AdvancedSearchFragment();
                        this.contentTag = "ADVANCED_SEARCH_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.daily_reading) {
                    // @formatter:off
                    if(fm.findFragmentByTag("DAILY_READING") == null) {
                        this.contentFragment = new DailyReadingFragment2();
                        this.contentTag = "DAILY_READING";
                        this.pendingReplace = true;
                    }
                    // @formatter:on
                } else if(item.titleRes == R.string.help) {
                    if(fm.findFragmentByTag("HELP_BLB") == null) {
                        this.contentFragment = new HelpFragment();
                        this.contentTag = "HELP_BLB";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.about) {
                    if(fm.findFragmentByTag("ABOUT_BLB") == null) {
                        this.contentFragment = new AboutFragment();
                        this.contentTag = "ABOUT_BLB";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.settingsSettings) {
                    if(fm.findFragmentByTag("APPSETTINGS_VIEW") == null) {
                        this.contentFragment = new SettingsFragment();
                        this.contentTag = "APPSETTINGS_VIEW";
                        this.pendingReplace = true;
                    }
                } else if(item.titleRes == R.string.backups) {
                    if(fm.findFragmentByTag("APP_BACKUP") == null) {
                        this.contentFragment = new BackupFragment();
                        this.contentTag = "APP_BACKUP";
                        this.pendingReplace = true;
                    }
                }

                if(this.pendingReplace) {
                    final FragmentManager mgr = this.activity.getSupportFragmentManager();
                    // Read before the pops below change it.
                    final int bsc = mgr.getBackStackEntryCount();
                    // @formatter:off
                    final FragmentTransaction xaction = mgr.beginTransaction();
                    // @formatter:on
                    final BibleView bv = (BibleView) mgr.findFragmentByTag("BIBLE_VIEW");

                    // skipReload is set only when there are entries to pop and a BIBLE_VIEW
                    // fragment exists. With an empty back stack the flag is left untouched.
                    if((bsc > 0) && (bv != null)) {
                        bv.skipReload = true;
                    }

                    // Issues one pop per entry; for example, bsc 3 gives three popBackStack calls.
                    // These are queued, and the transaction committed after them runs once they
                    // are processed, so the new screen becomes the only back stack entry.
                    for(int i = bsc; i > 0; i--) {
                        mgr.popBackStack();
                    }

                    // @formatter:off
                    xaction.replace(R.id.blank_maincontent, this.contentFragment, this.contentTag);
                    // Named by the tag, so Back from this screen pops to the base content
                    // underneath.
                    xaction.addToBackStack(this.contentTag);
                    xaction.commit();
                    // @formatter:on
                    this.pendingReplace = false;
                    // closeMenu is used here, while the no-change path below toggles the menu
                    // instead.
                    this.activity.closeMenu();
                } else {
                    // Nothing was staged, so the tap only toggles the menu.
                    this.activity.toggleMenu();
                }

                // Lowers the gate after any active row, whether or not the screen changed.
                this.itemClickable = false;
            }
        }
    }

}
