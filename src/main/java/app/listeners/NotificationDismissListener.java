/*
 * Runs once for each dismissal of the notification dialog, however it was closed.
 */
package app.listeners;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

import app.model.HighlightState;
import app.reader.BibleDatabase;
import org.zendalin.blb.BibleView;

/**
 * Dismiss listener of an app notification (mode 6): it is not shown again.
 */
public final class NotificationDismissListener implements OnDismissListener {
    public final BibleView view;
    public final BibleDatabase db;
    public final HighlightState notification;
    public final int mode;

    public NotificationDismissListener(BibleView view, BibleDatabase db, HighlightState notification, int mode) {
        this.view = view;
        this.db = db;
        this.notification = notification;
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogPlus dialog) {
        // The notification is marked as seen in the database by its id, so it is not picked again.
        this.db.markNotificationSeen(this.notification.id);
        // Clears the view's pending task whenever the notification closes.
        this.view.pendingTask = null;
    }
}
