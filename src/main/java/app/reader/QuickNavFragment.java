/*
 * Shows a tabbed pager of testament pages for quick book navigation, with an inner fragment that
 * lays out one testament's books in a grid. The outer fragment reads the starting testament in
 * onCreate, builds the action bar, pager and tab strip in onCreateView, and selects the starting
 * tab in onStart, closing the sliding menu if it is open. Each BookGridFragment inflates its grid
 * in onCreateView and attaches a BookNavAdapter in onActivityCreated, which runs afterwards, so
 * the grid already exists there.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.listeners.PageChangeListener;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

/**
 * Fragment to display pager tabs for OT/NT quick book navigation by testament
 */
@SuppressLint("InflateParams")
public class QuickNavFragment extends Fragment {
    public BibleReaderActivity activity;
    public ViewPager pager;
    public int startTab;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BibleReaderActivity)getActivity();
        // TESTAMENT is one-based while pager pages are zero-based: a missing value gives the
        // default 1 and tab 0, and a value of 2 gives tab 1.
        startTab = getArguments().getInt("TESTAMENT", 1) - 1;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // set up quick_nav pager
        View rootView = inflater.inflate(R.layout.quicknav_pager, null);
        // Building the action bar here sets its icons and title for this screen; the navigation
        // icon is then made visible.
        ImageView imageNav = (ImageView)activity.createActionBar(R.drawable.ic_daily_reading_300, R.drawable.ic_home, R.string.quick_nav).navigationIcon;
        imageNav.setVisibility(View.VISIBLE);
        pager = (ViewPager)rootView.findViewById(R.id.quicknav_pager);
        TestamentPagerAdapter adapter = new TestamentPagerAdapter(activity, getChildFragmentManager());
        pager.setAdapter(adapter);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);
        // The strip is bound after the adapter is set, so it can read the page titles.
        tabStrip.setViewPager(pager);
        PageChangeListener listener = new PageChangeListener(12, this);
        tabStrip.setOnPageChangeListener(listener);
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outBundle) {
        // Only a TAG string is written to the saved state.
        outBundle.putString("TAG", "QUICKNAV_BOOKS");
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs every time the fragment starts, so returning to it reselects the testament from the
        // arguments.
        pager.setCurrentItem(startTab);

        BibleReaderActivity parent = (BibleReaderActivity)getActivity();

        // Closing an open sliding menu means the book grid is visible once navigation lands here.
        if (((SlidingMenu)parent.slidingMenu).isMenuShowing()) {
            parent.closeMenu();
        }
    }

    /**
     * Fragment representing quicknav books in OT/NT testament
     */
    public static class BookGridFragment extends Fragment {

        public BibleReaderActivity activity;
        public int testament;
        public GridView bookGrid;

        @Override
        public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // Defaults to 0 when the argument is missing; stored for use after the view is
            // created.
            testament = getArguments().getInt("TESTAMENT", 0);
            View booksGrid = inflater.inflate(R.layout.booknav_grid, null);
            bookGrid = (GridView)booksGrid.findViewById(R.id.booknav_grid);
            return booksGrid;
        }

        @Override
        public final void onSaveInstanceState(final Bundle outBundle) {
            outBundle.putString("TAG", "QUICKNAV_BOOKS");
        }

        @Override
        public final void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Resources res = getResources();
            // The column count comes from a resource integer, so it can differ per device
            // configuration.
            int booknavColumns = res.getInteger(R.integer.booknav_cols);
            activity = (BibleReaderActivity)getActivity();
            // The adapter receives this fragment, whose activity field was set on the line above.
            bookGrid.setAdapter(new BookNavAdapter(this));
            bookGrid.setNumColumns(booknavColumns);
        }
    }

}
