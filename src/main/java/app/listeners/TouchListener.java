package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.reader.AdvancedSearchFragment;

/**
 * Touch listener of the search screen's version spinner (mode 1): a touch marks the next
 * selection as the user's, so ItemSelectListener brings the keyboard back after it.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final AdvancedSearchFragment owner;

    public TouchListener(int mode, AdvancedSearchFragment owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.owner.isLoading = true;
        }
        // Not consumed, so the spinner still opens.
        return false;
    }
}
