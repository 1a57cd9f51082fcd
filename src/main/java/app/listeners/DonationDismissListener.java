package app.listeners;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;

import org.zendalin.blb.BibleView;

/**
 * Cancel listener of the donation appeal: the appeal counts as shown at time.
 */
public final class DonationDismissListener implements OnCancelListener {
    public final long time;
    public final BibleView view;

    public DonationDismissListener(long time, BibleView view) {
        this.time = time;
        this.view = view;
    }

    @Override
    public final void onCancel(DialogPlus dialog) {
        this.view.prefsStore.putLong(this.time, "Donation_Appeal");
        this.view.pendingTask = null;
    }
}
