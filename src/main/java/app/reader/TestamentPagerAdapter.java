/*
 * Supplies the two testament pages of a pager, each a new book grid fragment whose TESTAMENT
 * argument is its position, 0 or 1. Page titles come from the Testaments string array by the same
 * position. The activity is held through a weak reference.
 */
package app.reader;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class TestamentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public final WeakReference activityRef;

    public TestamentPagerAdapter(BibleReaderActivity activity, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final int getCount() {
        // Fixed at two, so position is only ever 0 or 1 in the methods below.
        return 2;
    }

    @Override
    public final String getPageTitle(int position) {
        return ((BibleReaderActivity)this.activityRef.get()).getResources().getStringArray(R.array.Testaments)[position];
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        // A new fragment is created for each request, and only its TESTAMENT argument tells the
        // two pages apart.
        androidx.fragment.app.Fragment fragment = new QuickNavFragment.BookGridFragment();
        Bundle args = new Bundle();
        args.putInt("TESTAMENT", position);
        fragment.setArguments(args);
        return fragment;
    }
}
