/*
 * Handles a tap on a donation appeal shown over the Bible view. Mode 0 opens the donate link in
 * another app, and any other mode opens nothing. Both paths then do the same bookkeeping: they
 * pass verseId with the "Donation_Appeal" key to the view's prefsStore, mark the highlight state's
 * notification as seen in the host database, and close the view's pending dialog if one is open.
 * All inputs are fixed in the constructor, so each listener serves one mode.
 */
package app.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import app.model.HighlightState;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class DonateClickListener implements View.OnClickListener {
    public final BibleDatabase host;
    public final HighlightState state;
    public final BibleView view;
    public final long verseId;
    /**
     * Selects the branch in onClick: 0 launches the donate link, and every other value only
     * records and closes.
     */
    public final int mode;

    public DonateClickListener(BibleView bibleView, long verseId, BibleDatabase bibleDatabase, HighlightState highlightState, int mode) {
        this.mode = mode;
        this.view = bibleView;
        this.verseId = verseId;
        this.host = bibleDatabase;
        this.state = highlightState;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        long verseId = this.verseId;
        HighlightState highlightState = this.state;
        BibleView bibleView = this.view;
        switch (mode) {
            case 0:
                // The link comes from the app_donate string resource of the view's activity, and
                // the same Uri is reused for the retry below.
                Uri uri = Uri.parse(bibleView.activity.getString(R.string.app_donate));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // Saved before the launch, so the appeal stays recorded even if both launch
                // attempts fail.
                bibleView.prefsStore.putLong(verseId, "Donation_Appeal");
                // NO_HISTORY | MULTIPLE_TASK | NEW_DOCUMENT
                intent.addFlags(1208483840);
                try {
                    bibleView.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The retry uses the same URI without the flags; if no app opens it either,
                    // the appeal still closes below.
                    try {
                        bibleView.startActivity(new Intent("android.intent.action.VIEW", uri));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // The notification is keyed by the highlight state's id, not by verseId.
                this.host.markNotificationSeen(highlightState.id);
                DialogPlus actionCallback = bibleView.pendingTask;
                // pendingTask may be null when no dialog is showing, so dismiss is called only
                // when it is set.
                if (actionCallback != null) {
                    actionCallback.dismiss();
                    return;
                }
                return;
            default:
                // This does the same bookkeeping as mode 0, without creating or starting any
                // intent.
                bibleView.prefsStore.putLong(verseId, "Donation_Appeal");
                this.host.markNotificationSeen(highlightState.id);
                DialogPlus actionCallback2 = bibleView.pendingTask;
                if (actionCallback2 != null) {
                    actionCallback2.dismiss();
                    return;
                }
                return;
        }
    }
}
