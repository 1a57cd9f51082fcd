package app.reader;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class BackPressHandler extends androidx.activity.r_2 {
    public final DailyReadingFragment owner;

    public BackPressHandler(DailyReadingFragment dailyReadingFragment) {
        super(true);
        owner = dailyReadingFragment;
    }

    /**
     * One press does one thing, checked in order: the sliding menu's a() test, then any panel
     * state other than COLLAPSED, then the fragment manager.
     */
    @Override
    public void b() {
        if (((SlidingMenu) owner.activity.Q.c).a()) {
            owner.activity.w();
        } else if (((SlidingUpPanelLayout) owner.viewBinding.z).getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            ((SlidingUpPanelLayout) owner.viewBinding.z).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            owner.activity.o().S();
        }
    }
}
