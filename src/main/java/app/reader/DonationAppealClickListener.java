/*
 * Handles a tap on the donation appeal by pushing the Donation_Appeal preference a week past the
 * captured time, then closing the Bible view's pending DialogPlus if there is one.
 */
package app.reader;

import android.view.View;

import org.zendalin.blb.BibleView;

public final class DonationAppealClickListener implements View.OnClickListener {
    public final BibleView view;
    public final long timeMillis;

    public DonationAppealClickListener(BibleView bibleView, long j) {
        this.view = bibleView;
        this.timeMillis = j;
    }

    @Override
    public final void onClick(View view) {
        BibleView bibleView = this.view;
        // stores the given time plus one week (604800000 ms)
        bibleView.prefsStore.putLong(this.timeMillis + 604800000L, "Donation_Appeal");
        com.orhanobut.dialogplus.DialogPlus actionCallback = bibleView.pendingTask;
        // pendingTask may be null, and then nothing is dismissed.
        if (actionCallback != null) {
            actionCallback.dismiss();
        }
    }
}
