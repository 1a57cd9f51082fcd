package app.listeners;

import androidx.viewpager.widget.ViewPager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.reader.NavMenuFragment;

/**
 * type 12 is the quick navigation tab strip's page listener, 15 and 17 tell VersionViewHolder
 * which Bible list owner holds (ManageBiblesFragment, ManageBiblesFragment3), and 16 is
 * NavMenuFragment's menu-opened listener.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener, SlidingMenu.OnOpenedListener {
    public final int type;
    public final Object owner;

    public PageChangeListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onOpened() {
        // Menu rows take taps only once the menu is fully open.
        ((NavMenuFragment) this.owner).itemClickable = true;
    }
}
