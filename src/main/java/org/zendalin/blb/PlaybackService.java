package org.zendalin.blb;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

/**
 * The media session that BibleReaderActivity's shared MediaController connects to: one ExoPlayer
 * that plays the audio Bible and the audio commentaries.
 */
public class PlaybackService extends MediaSessionService {
    public MediaSession mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setMediaNotificationProvider(new PlaybackNotifications(this));
        this.mediaSession = new MediaSession.Builder(this, new ExoPlayer.Builder(this).build()).build();
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return this.mediaSession;
    }

    @Override
    public void onDestroy() {
        this.mediaSession.getPlayer().release();
        this.mediaSession.release();
        super.onDestroy();
    }
}
