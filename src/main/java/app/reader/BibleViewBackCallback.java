/*
 * Handles the system back press for the Bible view by closing one layer at a time: first an open
 * sliding menu, then a sliding-up panel that is not collapsed, then an open search. Only when none
 * of these applies is the task moved to the background rather than finished. The callback starts
 * out enabled.
 */
package app.reader;

import androidx.activity.OnBackPressedCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.zendalin.blb.BibleView;

public final class BibleViewBackCallback extends OnBackPressedCallback {
    public final BibleView view;

    public BibleViewBackCallback(BibleView v) {
        super(true);
        this.view = v;
    }
    @Override
    public final void handleOnBackPressed() {
        BibleView view = this.view;
        SlidingMenu menu = (SlidingMenu) view.activity.slidingMenu;
        if (menu.isMenuShowing()) {
            view.activity.toggleMenu();
        } else if (((SlidingUpPanelLayout)view.layoutViews.slidingPanel).getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            ((SlidingUpPanelLayout)view.layoutViews.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (!view.closeSearch()) {
            // Reached only when closeSearch returns false, so a back press that closed a search
            // stops there.
            view.activity.moveTaskToBack(true);
        }
    }
}
