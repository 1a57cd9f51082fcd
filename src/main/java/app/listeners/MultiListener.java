/*
 * Mirrors a range bar's two pin labels into two text views each time the range changes.
 */
package app.listeners;

import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;

/**
 * Shows the two pin values of a verse range bar in two labels (mode 26).
 */
public final class MultiListener implements RangeBar.OnRangeBarChangeListener {
    public final TextView left;
    public final int mode;
    public final TextView right;

    public MultiListener(TextView left, int mode, TextView right) {
        this.left = left;
        this.mode = mode;
        this.right = right;
    }

    @Override
    public final void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // The pin indices are ignored. Only the two display strings are shown.
        m(leftPinValue, rightPinValue);
    }

    /**
     * m is public and needs no RangeBar, so the labels can be filled without a range change.
     */
    public final void m(String leftPinValue, String rightPinValue) {
        this.left.setText(leftPinValue);
        this.right.setText(rightPinValue);
    }
}
