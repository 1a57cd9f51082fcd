package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.StartHelper;

import app.prefs.PreferenceStore;
import server.ContentServer;

/** Job 19: the reader's audio Bible on the app's shared media3 controller. */
@RunWith(RobolectricTestRunner.class)
public class AudioBibleTest {
    private ContentServer server;
    private BibleReaderActivity reader;
    private BibleView bibleView;

    @Before
    public void startReaderOnServer() throws Exception {
        server = ServerApp.server();
        reader = ServerApp.start(server.getPort());
        bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        StartHelper.idleUntil(() -> bibleView.audioController != null && reader.audioPlayer.getMediaItemCount() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theReadersPlayerHoldsEveryChapterAtTheChapterReadAndPlaysFromTheServer() throws Exception {
        Player player = reader.audioPlayer;
        assertEquals(1189, player.getMediaItemCount());
        assertEquals(999, player.getCurrentMediaItemIndex());
        MediaItem john3 = player.getCurrentMediaItem();
        assertEquals("John 3 - KJV (Narrated)", bibleView.audioController.binding.labelC.getText().toString());
        assertEquals(1000, (int) john3.mediaMetadata.trackNumber);
        String uri = john3.localConfiguration.uri.toString();
        assertEquals("http://localhost:" + server.getPort() + "/fetchResources.cfm?type=bible&directPlay=true&bid=1000001&tt=kjv_n", uri);
        HttpURLConnection audio = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(200, audio.getResponseCode());
        assertEquals("audio/wav", audio.getContentType());

        bibleView.audioController.playButton.performClick();
        StartHelper.idleUntil(player::getPlayWhenReady);
    }
}
