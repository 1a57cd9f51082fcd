package app.reader;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

/**
 * Plays an audio file named by a commentary page on the shared player (mode 18). The file lies
 * under the host's audioResources path.
 */
public final class PlayFileRunnable implements Runnable {
    public final ScriptBridge bridge;
    public final int mode;
    public final String filename;

    public PlayFileRunnable(ScriptBridge bridge, int mode, String filename) {
        this.bridge = bridge;
        this.mode = mode;
        this.filename = filename;
    }

    @Override
    public final void run() {
        CommentaryFragment3 host = this.bridge.host;
        String url = host.apkHostname + host.activity.getSessionValue("audioResources") + this.filename;
        Player player = host.activity.audioPlayer;
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }
}
