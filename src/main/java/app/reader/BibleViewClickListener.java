/*
 * Routes one click to one of three actions chosen by the mode fixed at construction. Mode 0
 * dismisses the view's pending task if there is one. Mode 1 works on the search field, and every
 * other mode collapses the sliding panel.
 */
package app.reader;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.zendalin.blb.BibleView;

public final class BibleViewClickListener implements View.OnClickListener {
    public final int mode;
    public final BibleView bibleView;

    public BibleViewClickListener(BibleView view, int mode) {
        this.mode = mode;
        bibleView = view;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                if (bibleView.pendingTask != null) {
                    bibleView.pendingTask.dismiss();
                }
                break;
            }
            case 1: {
                BibleView bibleView = this.bibleView;
                // Two taps close a non-empty search: the first clears the text, and the second
                // finds the field empty and closes the search.
                if (bibleView.searchField.getText().toString().isEmpty()) {
                    bibleView.closeSearch();
                    break;
                } else {
                    bibleView.searchField.setText("");
                    break;
                }
            }
            default: {
                ((SlidingUpPanelLayout) bibleView.layoutViews.slidingPanel).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }

    }
}
