/*
 * Reacts only when the sliding panel reaches COLLAPSED: it turns off touch-driven sliding on the
 * panel's root layout and asks the activity to refresh its UI. Slide progress is ignored.
 */
package app.reader;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.zendalin.blb.BibleView;

public final class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {
	public final BibleView bibleView;

	public PanelStateListener(BibleView bibleView) {
		this.bibleView = bibleView;
	}

	@Override
	public final void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
		if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			BibleView bibleView = this.bibleView;
			((SlidingUpPanelLayout) bibleView.layoutViews.getRoot()).setTouchEnabled(false);
			bibleView.activity.refreshUi();
		}
	}
}
