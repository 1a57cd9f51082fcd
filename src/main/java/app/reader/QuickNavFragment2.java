/*
 * Shows chapter quick navigation for one book as a tabbed pager. onCreate reads the book number
 * from the arguments, defaulting to 1, and logs analytics. onCreateView sets the action bar and
 * connects a BookPagerAdapter, built on the child fragment manager, to the tab strip.
 * ChapterGridFragment inflates its grid in onCreateView and attaches a ChapterGridAdapter later in
 * onActivityCreated.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

/**
 * Layouts here are inflated with a null parent, and this annotation silences the lint warning
 * about it.
 */
@SuppressLint("InflateParams")
public class QuickNavFragment2 extends Fragment {
    public int bookNumber;
    public BibleReaderActivity activity;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (BibleReaderActivity) this.getActivity();
        this.bookNumber = this.getArguments().getInt("BOOKNUM", 1);

        final FirebaseAnalytics fba = this.activity.getAnalytics();
        // The same bundle is logged under two event names.
        final Bundle b = app.util.BundleFactory.of("screen_name", "QUICKNAV_CHAPTERS", "screen_class", "QUICKNAV_CHAPTERS");

        fba.logEvent("SCREEN_VIEW", b);
        fba.logEvent("QUICKNAV_CHAPTERS", b);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quicknav_pager, null);
        this.activity.createActionBar(R.drawable.ic_daily_reading_300, R.drawable.ic_left_arrow, R.string.quick_nav);

        ViewPager pager = view.findViewById(R.id.quicknav_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pager.setAdapter(new BookPagerAdapter(this.getChildFragmentManager(), this.bookNumber));

        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);

        return view;
    }


    /**
     * One page of chapter buttons; it reads its own BOOKNUM argument, with the same default of 1.
     */
    public static class ChapterGridFragment extends Fragment {
        public BibleReaderActivity activity;
        public GridView chapterGrid;
        public int bookNumber;


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.bookNumber = this.getArguments().getInt("BOOKNUM", 1);

            View view = inflater.inflate(R.layout.chapnav_grid, null);
            this.chapterGrid = view.findViewById(R.id.chapnav_grid);

            return view;
        }


        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            int NUM_COLS = this.getResources()
                               .getInteger(R.integer.chaptnav_cols);

            this.activity = (BibleReaderActivity) this.getActivity();
            // chapterGrid was set in onCreateView, which runs before onActivityCreated. activity
            // is assigned just before the adapter is built from this fragment.
            this.chapterGrid.setAdapter(new ChapterGridAdapter(this));
            this.chapterGrid.setNumColumns(NUM_COLS);
        }
    }

}
