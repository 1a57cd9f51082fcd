/*
 * Routes one click to one of two targets chosen by kind: kind 0 collapses the sliding panel of a
 * VerseTapViewFragment, and any other kind finishes a SplashMe activity.
 */
package app.reader;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.zendalin.blb.SplashMe;
import org.zendalin.blb.VerseTapViewFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind; // 0 for VerseTapViewFragment, otherwise SplashMe
    public final Object target; // VerseTapViewFragment or SplashMe

    public ActionClickListener(int indexNew, Object v) {
        this.kind = indexNew;
        this.target = v;
    }

    @Override
    public void onClick(View view) {
        // The kind must match the type of target, because each branch casts it; a mismatch throws
        // ClassCastException when the click arrives.
        switch (this.kind) {
            case 0 -> {
                ((SlidingUpPanelLayout) ((VerseTapViewFragment) this.target).binding.slidingPanel)
                        .setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            default -> {
                ((SplashMe) this.target).finish();
            }
        }
    }
}
