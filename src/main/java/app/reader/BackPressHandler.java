/*
 * Handles back presses for the daily reading screen one layer at a time: an open sliding menu
 * closes first, then a panel in any state other than COLLAPSED is collapsed, and only when both
 * are closed is the fragment back stack popped.
 */
package app.reader;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class BackPressHandler extends androidx.activity.OnBackPressedCallback {
    public final DailyReadingFragment owner;

    public BackPressHandler(DailyReadingFragment dailyReadingFragment) {
        // Passing true enables the callback immediately.
        super(true);
        owner = dailyReadingFragment;
    }

    @Override
    public void handleOnBackPressed() {
        if (((SlidingMenu) owner.activity.slidingMenu).isMenuShowing()) {
            owner.activity.toggleMenu();
        } else if (((SlidingUpPanelLayout) owner.viewBinding.viewF).getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            ((SlidingUpPanelLayout) owner.viewBinding.viewF).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            owner.activity.getSupportFragmentManager().popBackStack();
        }
    }
}
