/*
 * Supplies a two-page pager for Bible management: position 1 is a ManageBiblesFragment3 page
 * titled "Parallel", and every other position is a ManageBiblesFragment page titled "Primary".
 */
package app.reader;

import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public final class SwitcherPagerAdapter extends FragmentPagerAdapter {

    public final FragmentManager fragmentManager;

    public SwitcherPagerAdapter(final FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }


    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final String getPageTitle(final int position) {
        // Indexed directly by position, so any value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        String[] titles = new String[] {"Primary", "Parallel"};
        return titles[position];
    }

    @Override
    public final Fragment getItem(final int position) {
        Fragment fragment;
        // Makes a new fragment on each call; FragmentPagerAdapter asks for one only when no
        // fragment for that position exists yet.
        if (position != 1) {
            fragment = new ManageBiblesFragment();
        } else {
            fragment = new ManageBiblesFragment3();
        }
        return fragment;
    }
}
