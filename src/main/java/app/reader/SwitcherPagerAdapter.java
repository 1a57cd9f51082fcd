package app.reader;

import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public final class SwitcherPagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * The primary fragment is the only page whose menu and user-visible hint are on.
     */
    public Fragment currentPrimary = null;
    /**
     * Built on first use and executed in b(); ops queued by a() and e() all go into this one
     * transaction.
     */
    public BackStackRecord currentTransaction = null;
    public boolean inTransaction;

    public SwitcherPagerAdapter(final FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public final void a(final int position, final Object object) {
        Fragment fragment = (Fragment)object;
        if (currentTransaction == null) {
            currentTransaction = new BackStackRecord(fragmentManager);
        }
        // detach, unless the fragment belongs to another manager
        FragmentManager attachedManager = fragment.mFragmentManager;
        // A fragment owned by another FragmentManager cannot be detached through this one, so this
        // throws before any op is queued.
        if (attachedManager != null && attachedManager != currentTransaction.mManager) {
            throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
                    + fragment.toString() + " is already attached to a FragmentManager.");
        }
        currentTransaction.addOp(new FragmentTransaction.Op(6, fragment));
        // The detached fragment is no longer primary, so the next i() call treats its argument as
        // a new primary.
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    @Override
    public final void b() {
        final boolean inTransactionCache = inTransaction;
        if (currentTransaction != null) {
            // A call made while a commit is already running skips the commit. The finally restores
            // the flag even if the commit throws, and the transaction is dropped either way.
            if (!inTransactionCache) {
                try {
                    inTransaction = true;
                    if (currentTransaction.mAddToBackStack) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    currentTransaction.mAllowAddToBackStack = false;
                    currentTransaction.mManager.execSingleAction(currentTransaction, true);
                } finally {
                    inTransaction = inTransactionCache;
                }
            }
            currentTransaction = null;
        }
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final String getPageTitle(final int position) {
        String[] titles = new String[] {"Primary", "Parallel"};
        // Only positions 0 and 1 are valid, matching getCount(); any other position throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public final Fragment e(final ViewPager container, final int position) {
        if (currentTransaction == null) {
            currentTransaction = new BackStackRecord(fragmentManager);
        }
        long itemId = position;
        // The tag comes from the pager id and position, e.g. id 42 at position 1 gives
        // "android:switcher:42:1". A fragment already holding that tag is reused.
        Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + itemId);
        if (fragment != null) {
            currentTransaction.addOp(new FragmentTransaction.Op(7, fragment));
        } else {
            if (position != 1) {
                fragment = new ManageBiblesFragment();
            } else {
                fragment = new ManageBiblesFragment3();
            }

            currentTransaction.doAddOp(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + itemId, 1);
        }
        // New and reattached pages start with their menu and user hint off until i() makes them
        // primary.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment)object).mView == view;
    }

    @Override
    public final void restoreState(final Parcelable savedState, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        // No adapter state is saved; after recreation the fragments are found again by their tag
        // in e().
        return null;
    }

    @Override
    public final void i(final Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public final void j(final ViewPager container) {
        // Fragment tags and the add target both use the pager id, so a pager without an id is
        // rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
