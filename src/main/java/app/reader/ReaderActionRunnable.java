/*
 * Wraps a single call to the activity's handleAction with a stored string, so it can be handed off
 * as a Runnable.
 */
package app.reader;

import org.zendalin.blb.BibleReaderActivity;

public final class ReaderActionRunnable implements Runnable {
    public final int mode;
    public final BibleReaderActivity activity;
    public final String text;

    public ReaderActionRunnable(BibleReaderActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        BibleReaderActivity activity = this.activity;
        // Every branch makes the same handleAction(text) call, so the value of mode does not
        // change what runs.
        switch (mode) {
            case 0:
                activity.handleAction(text);
                return;
            case 1:
                activity.handleAction(text);
                return;
            default:
                activity.handleAction(text);
        }
    }
}
