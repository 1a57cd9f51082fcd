/*
 * Builds the one notification that PlaybackService's media session shows, in place of media3's
 * default provider. Media3 calls createNotification whenever the notification needs refreshing,
 * and each call first makes sure the low-importance channel exists. It then builds the
 * notification from the player's current title and artist, with a media style bound to the
 * session. Every call uses the same notification id. No custom commands are handled here.
 */
package org.zendalin.blb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaStyleNotificationHelper;

import com.google.common.collect.ImmutableList;

/**
 * The playback notification of PlaybackService. media3's default provider calls
 * NotificationCompat.Builder.setForegroundServiceBehavior, which the androidx.core of this build
 * (1.6.0) does not have, so the notification is built here with what core 1.6.0 offers.
 */
public final class PlaybackNotifications implements MediaNotification.Provider {
    /**
     * Channel id used both to create the channel and to post to it; the two must match or the
     * notification has no channel to appear in.
     */
    private static final String CHANNEL = "playback";
    private final PlaybackService service;

    public PlaybackNotifications(PlaybackService service) {
        this.service = service;
    }

    @Override
    public MediaNotification createNotification(MediaSession session, ImmutableList<CommandButton> customLayout,
            MediaNotification.ActionFactory actionFactory, Callback onNotificationChangedCallback) {
        // Creating a channel whose id already exists keeps the existing channel, so repeating this
        // on every refresh adds nothing new.
        NotificationManager manager = (NotificationManager) this.service.getSystemService(PlaybackService.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, this.service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The title and artist are read afresh from the player's metadata on each call, so a track
        // change shows once media3 asks again. The MediaStyle built from the session links the
        // notification to the session's playback controls.
        Notification notification = new NotificationCompat.Builder(this.service, CHANNEL)
                .setSmallIcon(R.drawable.ic_exo_play)
                .setContentTitle(session.getPlayer().getMediaMetadata().title)
                .setContentText(session.getPlayer().getMediaMetadata().artist)
                .setStyle(new MediaStyleNotificationHelper.MediaStyle(session))
                .build();
        // The fixed id 1 makes every refresh replace the previous notification instead of adding
        // another.
        return new MediaNotification(1, notification);
    }

    @Override
    public boolean handleCustomCommand(MediaSession session, String action, Bundle extras) {
        // Returning false tells media3 that this provider did not handle the action.
        return false;
    }
}
